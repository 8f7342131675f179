/*
 * On click, shows the signup progress dialog and then sends a "signupbysms" message with the
 * activity's phone number through the activity's dialer-message helper.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.content.DialogInterface;

class SmsOkListener implements DialogInterface.OnClickListener {
	private final SignupActivityback activity;

	SmsOkListener(SignupActivityback activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SignupActivityback.showSignupProgressDialog(activity);
		SignupActivityback.sendDialerGuiMessage(activity, "signupbysms", activity.phoneNumber);
	}
}
