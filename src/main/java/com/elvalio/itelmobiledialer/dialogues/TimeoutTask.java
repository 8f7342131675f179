/*
 * Runs on a Timer thread when it fires, and finishes the user-offline dialog on the UI thread.
 */
package com.elvalio.itelmobiledialer.dialogues;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {
	private final UserOfflineDialog activity;

	TimeoutTask(UserOfflineDialog activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		});
	}
}
