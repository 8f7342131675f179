package com.elvalio.itelmobiledialer.dialer.back;

/**
 * Refreshes the status lines every second until the dialpad closes.
 */
class PollTask implements Runnable {
	private final ITelMobileDialerGUI activity;

	PollTask(ITelMobileDialerGUI activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.finishing) {
			return;
		}
		activity.handler.post(activity.updateTask);
		activity.handler.postDelayed(this, 1000);
	}
}
