package com.elvalio.itelmobiledialer.ims.back;

/**
 * Creates the group the screen was opened for, once onCreate has returned.
 */
class DelayedScrollTask implements Runnable {
	private final SendMessageActivityForGroupChat activity;

	DelayedScrollTask(SendMessageActivityForGroupChat activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.createGroup(activity.selectedNumbers, activity.groupName);
	}
}
