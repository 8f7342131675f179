/*
 * Asks a Yes/No question: Yes closes the dialog and calls the OnProfileChanged passed to
 * getInstance, while No only closes it.
 */
package com.draronia.zipt.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.draronia.zipt.R;

/**
 * Asks whether unsaved group changes should be saved; "Yes" calls back updateChanges().
 */
public class UpdateProfileDialog extends DialogFragment {

    public interface OnProfileChanged {
        void updateChanges();
    }

    /**
     * Set only through getInstance; it may be null, in which case Yes just closes the dialog.
     */
    private OnProfileChanged onProfileChanged;

    public static UpdateProfileDialog getInstance(OnProfileChanged onProfileChanged) {
        UpdateProfileDialog dialog = new UpdateProfileDialog();
        dialog.onProfileChanged = onProfileChanged;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_update_profile, container, false);

        Button btnYes = (Button) view.findViewById(R.id.btn_yes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before updateChanges runs, so the callback runs while
                // the prompt is already closing.
                dismiss();
                if (onProfileChanged != null)
                    onProfileChanged.updateChanges();
            }
        });
        Button btnNo = (Button) view.findViewById(R.id.btn_no);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No saves or discards nothing itself; it only closes and leaves the caller's
                // state as it was.
                dismiss();
            }
        });
        return view;
    }
}
