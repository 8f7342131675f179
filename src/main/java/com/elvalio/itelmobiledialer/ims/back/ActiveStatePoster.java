/*
 * Runnable that sets one drawable resource on the chat activity's name text when it runs.
 */
package com.elvalio.itelmobiledialer.ims.back;

/**
 * Shows the registration icon beside the chat's name.
 */
class ActiveStatePoster implements Runnable {
	private final SendMessageActivity activity;
	private final int resourceId;

	ActiveStatePoster(SendMessageActivity activity, int resourceId) {
		this.activity = activity;
		this.resourceId = resourceId;
	}

	@Override
	public void run() {
		// Only the left slot gets the drawable and the zeros clear top, right and bottom; since it
		// touches a view, it must run on the main thread.
		activity.nameText.setCompoundDrawablesWithIntrinsicBounds(resourceId, 0, 0, 0);
	}
}
