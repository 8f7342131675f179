/*
 * Builds a dialog with one button for each title and click listener handed to showDialog, plus a
 * fixed Cancel button that only closes it.
 */
package com.draronia.zipt.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.draronia.zipt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of option buttons (e.g. "Copy text"). Each button runs its listener and closes the
 * dialog.
 */
public class ChatMsgOptDialog extends DialogFragment {

    public static final String TAG = "ChatMsgOptDialogTag";

    /**
     * Starts empty, so a dialog not created through showDialog shows only Cancel. showDialog
     * assigns the caller's list itself, and onCreateView reads it when the view is built.
     */
    private List<OptionButton> buttons = new ArrayList<>();

    public static class OptionButton {
        String title;
        View.OnClickListener listener;

        public OptionButton(String title, View.OnClickListener listener) {
            this.title = title;
            this.listener = listener;
        }
    }

    public static void showDialog(List<OptionButton> buttons, FragmentManager fragmentManager) {
        ChatMsgOptDialog dialog = new ChatMsgOptDialog();
        dialog.buttons = buttons;
        dialog.show(fragmentManager, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_chat_msg_opt, container, false);
        LinearLayout llButtons = (LinearLayout) view.findViewById(R.id.ll_buttons);

        // Adds one full-width Button for each entry, in list order.
        for (final OptionButton optionButton : buttons) {
            Button button = new Button(getContext());
            button.setText(optionButton.title);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, and the listener receives
                    // the tapped button as its view; a null listener just closes the dialog.
                    dismiss();
                    if (optionButton.listener != null)
                        optionButton.listener.onClick(v);
                }
            });
            llButtons.addView(button, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
