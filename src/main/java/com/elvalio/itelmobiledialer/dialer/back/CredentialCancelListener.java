/*
 * Cancelling this dialog, for example with the back key, calls ITelMobileDialerGUI.closeActivity,
 * the same call CredentialNoClickListener makes.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.content.DialogInterface;

class CredentialCancelListener implements DialogInterface.OnCancelListener {
	private final ITelMobileDialerGUI activity;

	CredentialCancelListener(ITelMobileDialerGUI activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.closeActivity();
	}
}
