/*
 * Finishes the alert activity when its dialog is cancelled, so the activity does not stay open
 * behind it.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.content.DialogInterface;

class AlertCancelListener implements DialogInterface.OnCancelListener {
	private final AlertDialogActivity activity;

	AlertCancelListener(AlertDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
