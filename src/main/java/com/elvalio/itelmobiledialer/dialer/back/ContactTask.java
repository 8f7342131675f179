/*
 * Runnable that passes the dialpad and 0 to the shared ContactHelper's pickContact, so the call
 * can be posted to a handler.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import com.elvalio.itelmobiledialer.util.ContactHelper;

class ContactTask implements Runnable {
	private final ITelMobileDialerGUI activity;

	ContactTask(ITelMobileDialerGUI activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ContactHelper.getInstance().pickContact(activity, 0);
	}
}
