/*
 * Selects the group chat list's last row, at index count minus one; with an empty adapter that
 * index is -1.
 */
package com.elvalio.itelmobiledialer.ims.back;

class ScrollToBottomTask implements Runnable {
	private final SendMessageActivityForGroupChat activity;

	ScrollToBottomTask(SendMessageActivityForGroupChat activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.messageList.setSelection(activity.messageAdapter.getCount() - 1);
	}
}
