/*
 * Finishes the alert activity whenever its dialog is dismissed, whether by a button, by a cancel
 * or from code.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.content.DialogInterface;

class AlertDismissListener implements DialogInterface.OnDismissListener {
	private final AlertDialogActivity activity;

	AlertDismissListener(AlertDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.finish();
	}
}
