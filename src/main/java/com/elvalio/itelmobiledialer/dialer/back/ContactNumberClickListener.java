/*
 * Puts the contact number at the tapped index into the rate screen's input as digits only; for
 * example "+1 (555) 010" becomes "1555010".
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.content.DialogInterface;

class ContactNumberClickListener implements DialogInterface.OnClickListener {
	private final RateActivity activity;

	ContactNumberClickListener(RateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.inputView.setText(activity.numbers.get(which).replaceAll("\\D", ""));
	}
}
