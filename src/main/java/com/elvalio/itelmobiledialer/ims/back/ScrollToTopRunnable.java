/*
 * Moves the one-to-one chat list to row 0, its first entry, whatever the list holds.
 */
package com.elvalio.itelmobiledialer.ims.back;

class ScrollToTopRunnable implements Runnable {
	private final SendMessageActivity activity;

	ScrollToTopRunnable(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.messageList.setSelection(0);
	}
}
