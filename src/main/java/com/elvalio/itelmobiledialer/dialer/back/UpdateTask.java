/*
 * Copies the activity's current, pending and output texts and its pending number into the dialpad
 * views, treating null as empty. It also shows the error message as the hint.
 */
package com.elvalio.itelmobiledialer.dialer.back;

class UpdateTask implements Runnable {
	private final ITelMobileDialerGUI activity;

	UpdateTask(ITelMobileDialerGUI activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Skips the work until StartupTask has assigned numberView; StartupTask assigns the text
		// and label views this method reads before it.
		if (activity.numberView == null) {
			return;
		}
		activity.firstText.setText(activity.currentText == null ? "" : activity.currentText);
		activity.secondText.setText(activity.pendingText == null ? "" : activity.pendingText);
		activity.thirdText.setText(ITelMobileDialerGUI.outputText == null ? "" : ITelMobileDialerGUI.outputText);
		activity.labelView.setText(activity.pendingNumber == null ? "" : activity.pendingNumber);
		// the hint clears 3 seconds after a new error shows, however often this runs
		if (activity.errorMessage != null && !activity.errorMessage.equals(activity.hintView.getText().toString())) {
			activity.handler.removeCallbacks(activity.clearTask);
			activity.handler.postDelayed(activity.clearTask, 3000);
		}
		activity.hintView.setText(activity.errorMessage == null ? "" : activity.errorMessage);
	}
}
