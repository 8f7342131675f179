/*
 * Dismisses the dialog it is attached to when its button is clicked, and does nothing else.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.content.DialogInterface;

class SmsCancelListener implements DialogInterface.OnClickListener {
	private final SignupActivityback activity;

	SmsCancelListener(SignupActivityback activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
