/*
 * Lets the user pick an ambassador from a horizontal list of small avatars and presents the
 * choice: a large avatar that fades between images, a blurred copy of the same image behind it,
 * and an action button naming the ambassador. Selection comes either from setData, which takes the
 * first entry flagged isSelected, or from a tap routed back by the adapter. Both end in
 * setAmbassadorToView, which stores the choice and notifies the selection listener. The button and
 * the large avatar forward the stored ambassador to their listeners, and the button's wording
 * depends on whether a reward video is available, which changeButtonText can switch at any time.
 */
package com.draronia.zipt.ambassadors.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.draronia.zipt.R;
import com.draronia.zipt.ambassadors.adapters.AmbassadorAdapter;
import com.draronia.zipt.ambassadors.models.Ambassador;
import com.draronia.zipt.utils.SmartLinearLayoutManager;
import com.draronia.zipt.views.BlurringView;
import com.draronia.zipt.views.roundedImageView.RoundedImageView;

import java.util.ArrayList;

public class AskAmbassadorView extends RelativeLayout implements AmbassadorAdapter.OnAmbassadorClickListener {
    private AmbassadorAdapter adapter;
    /**
     * Stays null until the first selection, and both click handlers set up in init do nothing
     * while it is null.
     */
    private Ambassador selectedAmbassador;
    private ImageSwitcher imageSwitcher;
    private BlurringView blurringView;
    private ImageView ivBluredAvatar;

    public interface OnAskAmbassadorClickListener {
        void onAskAmbassadorClicked(Ambassador ambassador);
    }

    public interface OnAmbassadorDetailsClickListener {
        void onAmbassadorDetailsClicked(Ambassador ambassador);
    }

    public interface OnAmbassadorSelectedListener {
        void onAmbassadorSelected(Ambassador ambassador);
    }

    /**
     * The three listeners are public fields that can be assigned at any time; each is checked for
     * null before use.
     */
    public OnAskAmbassadorClickListener onAskAmbassadorListener;
    public OnAmbassadorDetailsClickListener onAmbassadorDetailsClickListener;
    public OnAmbassadorSelectedListener onAmbassadorSelectedListener;
    /**
     * Read only when an ambassador is selected; assigning it directly does not update the button
     * text, unlike changeButtonText.
     */
    public boolean isRewardVideoAvailable = false;

    private Button btnName;

    public AskAmbassadorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.layout_ask_ambassadors, this);
        ivBluredAvatar = findViewById(R.id.blured_profile_image);
        blurringView = findViewById(R.id.blurring_view_ambassador);
        btnName = findViewById(R.id.ask_button);
        btnName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAskAmbassadorListener != null && selectedAmbassador != null) {
                    onAskAmbassadorListener.onAskAmbassadorClicked(selectedAmbassador);
                }
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recycler_view_ambassador);
        SmartLinearLayoutManager layoutManager = new SmartLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AmbassadorAdapter(this);
        adapter.setIsSmall(true);
        recyclerView.setAdapter(adapter);
        imageSwitcher = findViewById(R.id.avatar_ambassador);
        // The switcher needs a factory before it can show images; each image goes into a fresh
        // oval, white-bordered, centre-cropped view filling the frame.
        imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                RoundedImageView imageView = new RoundedImageView(getContext());
                imageView.setOval(true);
                imageView.setBorderWidth(R.dimen.border_width);
                imageView.setBorderColor(Color.WHITE);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(params);
                return imageView;
            }
        });
        Animation in = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        imageSwitcher.setInAnimation(in);
        imageSwitcher.setOutAnimation(out);
        imageSwitcher.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAmbassadorDetailsClickListener != null && selectedAmbassador != null) {
                    onAmbassadorDetailsClickListener.onAmbassadorDetailsClicked(selectedAmbassador);
                }
            }
        });
    }

    public void setData(ArrayList<Ambassador> ambassadors) {
        adapter.setData(ambassadors);

        // Only the first ambassador flagged isSelected is shown; if none is flagged, the view
        // keeps its previous selection or stays empty.
        for (Ambassador ambassador : ambassadors) {
            if (ambassador.isSelected) {
                setAmbassadorToView(ambassador);
                break;
            }
        }
    }

    public boolean hasData() {
        return adapter != null && adapter.getItemCount() > 0;
    }

    public Ambassador getSelectedAmbassador() {
        return adapter != null ? adapter.getSelected() : null;
    }

    public void refreshData() {
        adapter.refreshData();
    }

    @Override
    public void onClick(Ambassador ambassador) {
        setAmbassadorToView(ambassador);
    }

    private void setAmbassadorToView(final Ambassador ambassador) {
        selectedAmbassador = ambassador;

        // The bitmap is loaded without a target view and handed to the switcher, so the switcher's
        // fade animations run on each change.
        ImageLoader.getInstance().loadImage(ambassador.image_url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imageSwitcher.setImageDrawable(new BitmapDrawable(getResources(), loadedImage));
            }
        });

        // Once the background image is in place, the blurring view is made visible and pointed at
        // it, and invalidate forces a redraw with the new content.
        ImageLoader.getInstance().displayImage(ambassador.image_url, ivBluredAvatar, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                blurringView.setVisibility(VISIBLE);
                blurringView.setBlurredView(view);
                blurringView.invalidate();
            }
        });

        if (isRewardVideoAvailable) {
            // The name replaces the placeholder inside the resource string, and the outer format
            // with "%s" returns that text unchanged; for a resource reading "Watch for %s" and
            // name N, the button shows "Watch for N".
            btnName.setText(String.format("%s", getContext().getString(R.string.whatch_video_amb).replace("%s", ambassador.name)));
        } else {
            // Otherwise the text is the ask string, a space, then the name, e.g. "Ask N" when the
            // resource is "Ask".
            btnName.setText(String.format("%s %s", getContext().getString(R.string.ask), ambassador.name));
        }

        // Fires on every selection, including the one made by setData, not only on taps.
        if (onAmbassadorSelectedListener != null) {
            onAmbassadorSelectedListener.onAmbassadorSelected(selectedAmbassador);
        }
    }

    public void changeButtonText(boolean ifVideoIsAvailable) {
        // The flag is stored before the null check so a later selection still picks up the new
        // wording.
        isRewardVideoAvailable = ifVideoIsAvailable;
        // The text is set once an ambassador gets selected
        if (selectedAmbassador == null) {
            return;
        }
        if (isRewardVideoAvailable) {
            btnName.setText(String.format("%s", getContext().getString(R.string.whatch_video_amb).replace("%s", selectedAmbassador.name)));
        } else {
            btnName.setText(String.format("%s %s", getContext().getString(R.string.ask), selectedAmbassador.name));
        }
    }
}
