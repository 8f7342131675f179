/*
 * Cancel handler for an ITelMobileDialerGUI dialog; its body is empty, so cancelling leaves all
 * dialpad state untouched.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.content.DialogInterface;

class CallRoutingCancelListener implements DialogInterface.OnCancelListener {
	private final ITelMobileDialerGUI activity;

	CallRoutingCancelListener(ITelMobileDialerGUI activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// the call is simply not placed
	}
}
