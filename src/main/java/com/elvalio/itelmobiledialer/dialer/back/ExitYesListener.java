/*
 * Dialog button handler on the signup screen that calls SignupActivityback.exitApplication with
 * the stored activity once the user confirms.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.content.DialogInterface;

class ExitYesListener implements DialogInterface.OnClickListener {
	private final SignupActivityback activity;

	ExitYesListener(SignupActivityback activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SignupActivityback.exitApplication(activity);
	}
}
