/*
 * Confirm button on the signup screen: it sends "signupbyivr" with the activity's phoneNumber,
 * then switches the screen to the activation views.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.content.DialogInterface;

class CallOkListener implements DialogInterface.OnClickListener {
	private final SignupActivityback activity;

	CallOkListener(SignupActivityback activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SignupActivityback.sendDialerGuiMessage(activity, "signupbyivr", activity.phoneNumber);
		// Runs after the message is sent, so the activation views only appear once the request has
		// gone out.
		SignupActivityback.showActivationViews(activity);
	}
}
