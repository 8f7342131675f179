/*
 * Dialog button handler for RootActivityBack1 that finishes the activity;
 * CredentialsDismissListener does the same when the dialog is cancelled instead.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.content.DialogInterface;

class CredentialsCancelListener implements DialogInterface.OnClickListener {
	private final RootActivityBack1 activity;

	CredentialsCancelListener(RootActivityBack1 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
