/*
 * Runnable for the dialpad that drops the stored error message and blanks the hint view if it
 * exists.
 */
package com.elvalio.itelmobiledialer.dialer.back;

class ClearTask implements Runnable {
	private final ITelMobileDialerGUI activity;

	ClearTask(ITelMobileDialerGUI activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.errorMessage = null;
		if (activity.hintView != null) {
			activity.hintView.setText("");
		}
	}
}
