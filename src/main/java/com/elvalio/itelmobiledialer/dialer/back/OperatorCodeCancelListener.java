/*
 * Cancelling this dialog on the dialpad calls closeActivity, so the operator code is neither saved
 * nor changed.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.content.DialogInterface;

class OperatorCodeCancelListener implements DialogInterface.OnCancelListener {
	private final ITelMobileDialerGUI activity;

	OperatorCodeCancelListener(ITelMobileDialerGUI activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.closeActivity();
	}
}
