/*
 * Starts a VoIP call to the offline dialog's phone number through its static helper, and then
 * closes the dialog.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.view.View;

class OkClickListener implements View.OnClickListener {
	private final UserOfflineDialog dialog;

	OkClickListener(UserOfflineDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		UserOfflineDialog.startVoipCall(dialog, dialog.phoneNumber);
		dialog.finish();
	}
}
