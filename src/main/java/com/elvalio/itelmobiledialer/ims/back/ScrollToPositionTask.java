package com.elvalio.itelmobiledialer.ims.back;

class ScrollToPositionTask implements Runnable {
	private final SendMessageActivityForGroupChat activity;

	ScrollToPositionTask(SendMessageActivityForGroupChat activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// keeps the reading position: the first row of the page read before
		activity.messageList.setSelection(activity.scrollPosition);
	}
}
