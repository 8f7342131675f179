/*
 * Button handler for a SignupActivityback dialog that closes the dialog and does nothing else.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.content.DialogInterface;

class CallCancelListener implements DialogInterface.OnClickListener {
	private final SignupActivityback activity;

	CallCancelListener(SignupActivityback activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
