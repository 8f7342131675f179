/*
 * Runnable wrapper so the dialpad's refresh can be posted to a handler.
 */
package com.elvalio.itelmobiledialer.dialer.back;

class RefreshTask implements Runnable {
	private final ITelMobileDialerGUI activity;

	RefreshTask(ITelMobileDialerGUI activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.refresh();
	}
}
