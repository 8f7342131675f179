package com.elvalio.itelmobiledialer.dialer.back;

/**
 * Shows the text as the window's subtitle; the layout has no status view of its own.
 */
class AboutShowTextRunnable implements Runnable {
	private final AboutActivity activity;
	private final String text;

	AboutShowTextRunnable(AboutActivity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void run() {
		if (text != null && text.length() != 0) {
			activity.setTitle(activity.getString(com.draronia.zipt.R.string.app_name) + " - " + text);
		}
	}
}
