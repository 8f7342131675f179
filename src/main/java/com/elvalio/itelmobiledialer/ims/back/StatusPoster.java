package com.elvalio.itelmobiledialer.ims.back;

/**
 * Shows the status text in the window title, beside the chat's name.
 */
class StatusPoster implements Runnable {
	private final SendMessageActivity activity;
	private final String status;

	StatusPoster(SendMessageActivity activity, String status) {
		this.activity = activity;
		this.status = status;
	}

	@Override
	public void run() {
		if (status != null) {
			activity.setTitle(activity.nameText.getText() + " - " + status);
		}
	}
}
