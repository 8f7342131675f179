/*
 * Sets the dialpad number to the matched number at the tapped index with every non-digit removed;
 * for example "+44 20 7946" becomes "44207946".
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.content.DialogInterface;

class NumberChoiceClickListener implements DialogInterface.OnClickListener {
	private final ITelMobileDialerGUI activity;

	NumberChoiceClickListener(ITelMobileDialerGUI activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.setNumber(activity.matchedNumbers.get(which).replaceAll("\\D", ""));
	}
}
