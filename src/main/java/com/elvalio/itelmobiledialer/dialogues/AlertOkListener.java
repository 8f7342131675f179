/*
 * On the OK button, dismisses the dialog first and then finishes the alert activity that hosts it.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.content.DialogInterface;

class AlertOkListener implements DialogInterface.OnClickListener {
	private final AlertDialogActivity activity;

	AlertOkListener(AlertDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
