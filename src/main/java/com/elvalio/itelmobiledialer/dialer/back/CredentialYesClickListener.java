/*
 * Dialog button handler on the dialpad that opens OpenOPCodeActivity for a result with request
 * code 1; the dialpad's onActivityResult receives the outcome under that code.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.content.DialogInterface;

import android.content.Intent;

import com.elvalio.itelmobiledialer.signup.OpenOPCodeActivity;

class CredentialYesClickListener implements DialogInterface.OnClickListener {
	private final ITelMobileDialerGUI activity;

	CredentialYesClickListener(ITelMobileDialerGUI activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivityForResult(new Intent(activity, OpenOPCodeActivity.class), 1);
	}
}
