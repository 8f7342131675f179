/*
 * Runs on a Timer thread when it fires, and switches to the UI thread to finish the call-finished
 * dialog.
 */
package com.elvalio.itelmobiledialer.dialogues;

import java.util.TimerTask;

class CloseTimerTask extends TimerTask {
	private final CallFinishedDialog activity;

	CloseTimerTask(CallFinishedDialog activity) {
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
