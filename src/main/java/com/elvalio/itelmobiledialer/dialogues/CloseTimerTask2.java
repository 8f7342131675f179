/*
 * Runs on a Timer thread when it fires, and switches to the UI thread to finish the low-balance
 * call-finished dialog.
 */
package com.elvalio.itelmobiledialer.dialogues;

import java.util.TimerTask;

class CloseTimerTask2 extends TimerTask {
	private final CallFinishedDialogLowBalance activity;

	CloseTimerTask2(CallFinishedDialogLowBalance activity) {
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
