/*
 * Dialog button handler for RootActivityBack1 that opens OpenOPCodeActivity for a result;
 * RootActivityBack1's onActivityResult must match request code 100010, which differs from the
 * dialpad's code 1.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.content.DialogInterface;

import android.content.Intent;

import com.elvalio.itelmobiledialer.signup.OpenOPCodeActivity;

class CredentialsOkListener implements DialogInterface.OnClickListener {
	private final RootActivityBack1 activity;

	CredentialsOkListener(RootActivityBack1 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivityForResult(new Intent(activity, OpenOPCodeActivity.class), 100010);
	}
}
