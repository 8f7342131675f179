package com.draronia.zipt.dialogs;

import com.draronia.zipt.extendables.BaseDialog;

/**
 * "Invite more friends" dialog. Its host (UserProfileDialog) closes itself through OnCloseDialog.
 */
public class InviteMoreDialog extends BaseDialog {

    public interface OnCloseDialog {
        void closeDialog();
    }
}
