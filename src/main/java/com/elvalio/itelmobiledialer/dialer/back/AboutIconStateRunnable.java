package com.elvalio.itelmobiledialer.dialer.back;

/**
 * Shows the registration icon (active/inactive) in the action bar, when the screen has one.
 */
class AboutIconStateRunnable implements Runnable {
	private final AboutActivity activity;
	private final int iconId;

	AboutIconStateRunnable(AboutActivity activity, int iconId) {
		this.activity = activity;
		this.iconId = iconId;
	}

	@Override
	public void run() {
		android.app.ActionBar bar = activity.getActionBar();
		if (bar != null) {
			bar.setIcon(iconId);
		}
	}
}
