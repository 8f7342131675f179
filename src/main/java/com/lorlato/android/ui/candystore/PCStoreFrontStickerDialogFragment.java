/*
 * Shows a single sticker or a sticker pack in a dialog with its title, price, a large preview
 * image and, for packs, a horizontal strip of the pack's stickers. A caller sets a listener, waits
 * for onStickerDialogReady, which fires once the views are found, and then calls loadSticker or
 * loadStickerPack; each load reports back through the listener. The info button dismisses the
 * dialog, and detaching tells the listener the dialog is gone and drops the reference.
 */
package com.lorlato.android.ui.candystore;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlato.android.candybox.PicoSticker;
import com.lorlato.android.data.PCContent;
import com.lorlato.android.data.PCContentGroup;
import com.lorlato.android.ui.R;
import com.lorlato.android.utils.ImageSize;

public class PCStoreFrontStickerDialogFragment extends DialogFragment {

    static final String DIALOG_TAG = "pc_storefront_sticker_dialog";

    private Dialog dialog;

    private View rootView;

    /**
     * Receives lifecycle and load callbacks; cleared in onDetach so the removal is reported once.
     */
    private StickerDialogFragmentListener mListener;

    private LinearLayout rootViewContainer;

    private PicoSticker sticker;

    private Button infoButton;

    private TextView stickerPriceView;

    private PCStickerHorizontalScrollView stickerScrollView;

    View.OnClickListener infoButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    public void setListener(StickerDialogFragmentListener listener) {
        mListener = listener ;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d("LorlaToAndroidSDK", this + " onCreateDialog");
        // Keeps the created dialog so the load methods can set its title; DialogFragment creates
        // it before onCreateView, so it exists when the ready callback fires.
        dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("LorlaToAndroidSDK", this + " onCreateView");

        rootView = inflater.inflate(R.layout.fragment_pc_storefront_sticker_dialog, container, false);

        rootViewContainer = (LinearLayout) rootView.findViewById(R.id.pc_dialog_container);
        sticker = (PicoSticker) rootView.findViewById(R.id.picosticker);
        infoButton = (Button) rootView.findViewById(R.id.button_info);
        infoButton.setOnClickListener(infoButtonClickListener);
        stickerPriceView = (TextView) rootView.findViewById(R.id.textview_sticker_price);
        stickerScrollView = (PCStickerHorizontalScrollView) rootView.findViewById(R.id.pc_stickers_scrollview);

        // Notified only after every view field is assigned, so the listener may call a load method
        // from here.
        if (mListener != null) {
            mListener.onStickerDialogReady(this);
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mListener != null) {
            mListener.onStickerDialogRemoved(this);
            mListener = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.d("LorlaToAndroidSDK", this + " Dismissed!");
    }

    /**
     * Needs the dialog and views to exist, so it belongs in or after onStickerDialogReady; a null
     * argument does nothing and notifies no one.
     */
    public void loadSticker(PCContent sticker) {
        if (sticker != null) {

            dialog.setTitle(sticker.getBrand().getName());

            // A price above zero is shown as its number, for example 3 shows as "3"; zero or below
            // shows the free label.
            if (sticker.getPrice() > 0) {
                stickerPriceView.setText(String.valueOf(sticker.getPrice()));
            }
            else {
                stickerPriceView.setText(R.string.pc_sticker_free);
            }

            // The parameter hides the field of the same name, so this.sticker is the preview view.
            this.sticker.setContent(sticker);

            this.sticker.loadImageFromServer(ImageSize.LARGE, new PicoSticker.LoadImageListener() {
                @Override
                public void onImageLoadSuccess(PicoSticker sticker, ImageSize imageSize) {
                    // The callback's sticker argument is the view whose image loaded; its current
                    // height is written into its layout params, fixing the height at that pixel
                    // value.
                    ViewGroup.LayoutParams layoutParams = sticker.getLayoutParams();
                    layoutParams.height = sticker.getHeight();
                    sticker.setLayoutParams(layoutParams);
                }

                @Override
                public void onImageLoadFail(PicoSticker sticker, ImageSize imageSize) {

                }
            });

            // Single stickers have no strip; INVISIBLE hides it but keeps its space in the layout.
            stickerScrollView.setVisibility(View.INVISIBLE);

            if (mListener != null) {
                mListener.onStickerLoaded(this, sticker);
            }

        }
    }

    public void loadStickerPack(PCContentGroup stickerPack) {
        if (stickerPack != null) {

            dialog.setTitle(stickerPack.getName());

            if (stickerPack.getPrice() > 0) {
                stickerPriceView.setText(String.valueOf(stickerPack.getPrice()));
            }
            else {
                stickerPriceView.setText(R.string.pc_sticker_free);
            }

            // The pack's first content serves as the large preview, while all its contents go to
            // the strip below.
            sticker.setContent(stickerPack.firstContent());

            sticker.loadImageFromServer(ImageSize.LARGE, new PicoSticker.LoadImageListener() {
                @Override
                public void onImageLoadSuccess(PicoSticker sticker, ImageSize imageSize) {
                    ViewGroup.LayoutParams layoutParams = sticker.getLayoutParams();
                    layoutParams.height = sticker.getHeight();
                    sticker.setLayoutParams(layoutParams);
                }

                @Override
                public void onImageLoadFail(PicoSticker sticker, ImageSize imageSize) {

                }
            });


            stickerScrollView.setVisibility(View.VISIBLE);
            stickerScrollView.loadStickers(stickerPack.getContents());


            if (mListener != null) {
                mListener.onStickerPackLoaded(this, stickerPack);
            }
        }
    }

    /**
     * Callbacks to the host about the dialog's lifecycle, loaded content and purchases; each is
     * passed the dialog so one listener can serve several dialogs.
     */
    public interface StickerDialogFragmentListener {

        public void onStickerLoaded(PCStoreFrontStickerDialogFragment dialogFragment, PCContent sticker);

        public void onStickerPackLoaded(PCStoreFrontStickerDialogFragment dialogFragment, PCContentGroup pack);

        public void onStickerPurchased(PCStoreFrontStickerDialogFragment dialogFragment, PCContent sticker);

        public void onStickerPackPurchased(PCStoreFrontStickerDialogFragment dialogFragment, PCContentGroup pack);

        public void onStickerDialogReady(PCStoreFrontStickerDialogFragment dialogFragment);

        public void onStickerDialogRemoved(PCStoreFrontStickerDialogFragment dialogFragment);

    }
}
