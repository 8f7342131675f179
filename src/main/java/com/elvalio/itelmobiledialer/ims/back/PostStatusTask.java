package com.elvalio.itelmobiledialer.ims.back;

/**
 * Shows the status text in the window title, beside the chat's name.
 */
class PostStatusTask implements Runnable {
	private final SendMessageActivityForGroupChat activity;
	private final String status;

	PostStatusTask(SendMessageActivityForGroupChat activity, String status) {
		this.activity = activity;
		this.status = status;
	}

	@Override
	public void run() {
		if (status != null && activity.nameLabel != null) {
			activity.setTitle(activity.nameLabel.getText() + " - " + status);
		}
	}
}
