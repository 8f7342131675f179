/*
 * Runnable that passes its held MessageActivity to the static MessageActivity.registerPicoStore
 * when run.
 */
package com.elvalio.itelmobiledialer.ims;

class StartupRunnable implements Runnable {
	private final MessageActivity activity;

	StartupRunnable(MessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		MessageActivity.registerPicoStore(activity);
	}
}
