/*
 * Selects the one-to-one chat list's final row, at index count minus one, so that row is shown.
 */
package com.elvalio.itelmobiledialer.ims.back;

class ScrollToEndRunnable implements Runnable {
	private final SendMessageActivity activity;

	ScrollToEndRunnable(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.messageList.setSelection(activity.messageAdapter.getCount() - 1);
	}
}
