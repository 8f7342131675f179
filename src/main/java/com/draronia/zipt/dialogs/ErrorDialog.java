/*
 * Builds configurable alert dialogs: getInstance sets the mode, blur source, title and text, and
 * setters add button texts, listeners and title-image visibility. Each setter stores its value and
 * applies it at once if the view already exists; onCreateView applies the stored values. So
 * setters may be called before or after showing. The mode decides cancelability in onCreate and
 * which buttons onCreateView shows.
 */
package com.draronia.zipt.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.draronia.zipt.R;
import com.draronia.zipt.views.BlurringView;

/**
 * The app's message dialog: a title, a text and one (right) or two buttons. INFO mode has no
 * buttons and closes on a tap anywhere.
 */
public class ErrorDialog extends DialogFragment {

    public static final String TAG = "ErrorDialogTag";

    /**
     * ONE_BTN shows only the right button, TWO_BTN shows both, and INFO shows neither.
     */
    public enum DialogMode {
        ONE_BTN,
        TWO_BTN,
        INFO
    }

    public interface ButtonLeftListener {
        void onLeftBtnClick();
    }

    public interface ButtonRightListener {
        void onRightBtnClick();
    }

    /**
     * ONE_BTN unless getInstance sets another mode; it must be set before onCreate reads it.
     */
    private DialogMode mode = DialogMode.ONE_BTN;
    private View blurView;
    private String title;
    private String message;
    private String buttonLeftText;
    private String buttonRightText;
    private ButtonLeftListener buttonLeftListener;
    private ButtonRightListener buttonRightListener;
    private boolean isTitleImgHidden = false;

    /**
     * Null until onCreateView runs; the setters check for that before touching them.
     */
    private Button btnLeft;
    private Button btnRight;
    private ImageView ivTitleImg;

    public static ErrorDialog getInstance(DialogMode mode, View blurView, String title, String message) {
        ErrorDialog dialog = new ErrorDialog();
        dialog.mode = mode;
        dialog.blurView = blurView;
        dialog.title = title;
        dialog.message = message;
        return dialog;
    }

    /**
     * Before the view exists only the field is set, and onCreateView applies it. A null text there
     * leaves the layout's own label.
     */
    public void setButtonLeftText(String text) {
        buttonLeftText = text;
        if (btnLeft != null)
            btnLeft.setText(text);
    }

    public void setButtonRightText(String text) {
        buttonRightText = text;
        if (btnRight != null)
            btnRight.setText(text);
    }

    public void setButtonLeftListener(ButtonLeftListener listener) {
        buttonLeftListener = listener;
    }

    public void setButtonRightListener(ButtonRightListener listener) {
        buttonRightListener = listener;
    }

    /**
     * Uses the same deferred pattern: the flag is applied now if the image view exists, otherwise
     * in onCreateView.
     */
    public void setIsTitleImgHidden(boolean hidden) {
        isTitleImgHidden = hidden;
        if (ivTitleImg != null)
            ivTitleImg.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppDialogTheme);
        // Only INFO can be closed without a button; the others wait for the user's choice.
        setCancelable(mode == DialogMode.INFO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_error, container, false);

        BlurringView blurringView = (BlurringView) view.findViewById(R.id.blurring_view);
        // With no blur source the blurring layer is hidden rather than left empty.
        if (blurView != null) {
            blurringView.setBlurredView(blurView);
            blurringView.setVisibility(View.VISIBLE);
        } else {
            blurringView.setVisibility(View.GONE);
        }

        ivTitleImg = (ImageView) view.findViewById(R.id.iv_title_img);
        ivTitleImg.setVisibility(isTitleImgHidden ? View.GONE : View.VISIBLE);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        // An empty title hides its TextView; the message is always set, even when null.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
        tvMessage.setText(message);

        btnLeft = (Button) view.findViewById(R.id.btn_left);
        btnRight = (Button) view.findViewById(R.id.btn_right);
        View llButtons = view.findViewById(R.id.ll_buttons);

        // Only INFO makes the whole view close on tap, matching its cancelable setting. The right
        // button keeps its layout visibility in both button modes.
        switch (mode) {
            case INFO:
                llButtons.setVisibility(View.GONE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                break;
            case ONE_BTN:
                btnLeft.setVisibility(View.GONE);
                break;
            case TWO_BTN:
                btnLeft.setVisibility(View.VISIBLE);
                break;
        }

        if (buttonLeftText != null)
            btnLeft.setText(buttonLeftText);
        if (buttonRightText != null)
            btnRight.setText(buttonRightText);

        // A button without a listener just closes the dialog.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener replaces dismissal, so the dialog stays open unless the listener
                // closes it. Listeners are read at tap time, so they may be set after the view is
                // built.
                if (buttonLeftListener != null)
                    buttonLeftListener.onLeftBtnClick();
                else
                    dismiss();
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonRightListener != null)
                    buttonRightListener.onRightBtnClick();
                else
                    dismiss();
            }
        });

        return view;
    }
}
