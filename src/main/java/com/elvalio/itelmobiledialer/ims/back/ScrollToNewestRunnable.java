package com.elvalio.itelmobiledialer.ims.back;

class ScrollToNewestRunnable implements Runnable {
	private final SendMessageActivity activity;

	ScrollToNewestRunnable(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// keeps the reading position: the first row of the page read before
		activity.messageList.setSelection(activity.visibleCount);
	}
}
