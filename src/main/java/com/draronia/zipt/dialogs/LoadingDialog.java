/*
 * Shows a non-cancelable progress dialog. getInstance stores an optional blur source, title and
 * text, and shows the dialog under getShowTag() when given a FragmentManager. onCreateView hides
 * the blur layer and each text view whose value is missing.
 */
package com.draronia.zipt.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draronia.zipt.R;
import com.draronia.zipt.views.BlurringView;

/**
 * Modal spinner with an optional title and text, drawn over an optional blurred view.
 */
public class LoadingDialog extends DialogFragment {

    /**
     * Exposed through getShowTag, so callers can find or dismiss the shown dialog by this tag.
     */
    private static final String SHOW_TAG = "LoadingDialogTag";

    private View blurView;
    private String title;
    private String content;

    public LoadingDialog() {
        // A spinner waits for the work it shows; callers dismiss it.
        setCancelable(false);
    }

    /**
     * A dialog made here has no blur, title or text, so it shows the spinner alone.
     */
    public static LoadingDialog getInstance() {
        return new LoadingDialog();
    }

    /**
     * With a FragmentManager the dialog shows itself; callers that pass null call show() later.
     */
    public static LoadingDialog getInstance(View blurView, String title, String content, FragmentManager fragmentManager) {
        LoadingDialog dialog = new LoadingDialog();
        dialog.blurView = blurView;
        dialog.title = title;
        dialog.content = content;
        // show needs a FragmentManager; with null the dialog is only built.
        if (fragmentManager != null)
            dialog.show(fragmentManager, getShowTag());
        return dialog;
    }

    public static String getShowTag() {
        return SHOW_TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_loading, container, false);

        BlurringView blurringView = (BlurringView) view.findViewById(R.id.blurring_view);
        if (blurView != null) {
            blurringView.setBlurredView(blurView);
            blurringView.setVisibility(View.VISIBLE);
        } else {
            blurringView.setVisibility(View.GONE);
        }

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        // An empty or null title or content hides its view instead of leaving a blank line.
        if (TextUtils.isEmpty(title))
            tvTitle.setVisibility(View.GONE);
        else
            tvTitle.setText(title);

        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        if (TextUtils.isEmpty(content))
            tvContent.setVisibility(View.GONE);
        else
            tvContent.setText(content);

        return view;
    }
}
