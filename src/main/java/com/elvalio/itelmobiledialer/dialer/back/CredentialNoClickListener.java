/*
 * Dialog button handler on the dialpad that calls closeActivity, the same call
 * CredentialCancelListener makes when the dialog is cancelled.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.content.DialogInterface;

class CredentialNoClickListener implements DialogInterface.OnClickListener {
	private final ITelMobileDialerGUI activity;

	CredentialNoClickListener(ITelMobileDialerGUI activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.closeActivity();
	}
}
