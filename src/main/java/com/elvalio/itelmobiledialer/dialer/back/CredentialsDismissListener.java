/*
 * Cancel handler for a RootActivityBack1 dialog that finishes the activity, matching the button
 * handled by CredentialsCancelListener.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.content.DialogInterface;

class CredentialsDismissListener implements DialogInterface.OnCancelListener {
	private final RootActivityBack1 activity;

	CredentialsDismissListener(RootActivityBack1 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
