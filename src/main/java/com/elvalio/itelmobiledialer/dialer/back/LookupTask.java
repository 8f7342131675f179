/*
 * Runnable that looks up a contact name for the dialpad's typed number through ContactDataHelper
 * and writes it to the label view.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import com.elvalio.itelmobiledialer.util.ContactDataHelper;

class LookupTask implements Runnable {
	private final ITelMobileDialerGUI activity;

	LookupTask(ITelMobileDialerGUI activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// shows the contact name of the typed number above it
		if (activity.numberView == null || activity.labelView == null) {
			return;
		}
		String number = activity.getNumber2();
		// An empty number skips the lookup; either that or a null result leaves the label blank.
		String name = number.length() == 0 ? null : ContactDataHelper.getContactName(activity, number);
		activity.labelView.setText(name == null ? "" : name);
	}
}
