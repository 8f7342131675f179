package com.elvalio.itelmobiledialer.ims.back;

class ScrollToEndTask implements Runnable {
	private final SendMessageActivityForGroupChat activity;

	ScrollToEndTask(SendMessageActivityForGroupChat activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// nothing older came: back to the first message
		activity.messageList.setSelection(0);
	}
}
