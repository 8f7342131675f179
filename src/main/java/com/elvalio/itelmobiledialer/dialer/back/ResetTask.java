/*
 * Runnable that clears the typed number, the pending number and text and the error, then posts an
 * update.
 */
package com.elvalio.itelmobiledialer.dialer.back;

class ResetTask implements Runnable {
	private final ITelMobileDialerGUI activity;

	ResetTask(ITelMobileDialerGUI activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The number view may be missing; the other fields are cleared either way.
		if (activity.numberView != null) {
			activity.setNumber("");
		}
		activity.pendingNumber = null;
		activity.pendingText = null;
		activity.errorMessage = null;
		activity.handler.post(activity.updateTask);
	}
}
