/*
 * Sets the rate activity's output view to the given text when run, and shows an empty string when
 * the text is null.
 */
package com.elvalio.itelmobiledialer.dialer.back;

class SetOutputTextRunnable implements Runnable {
	private final RateActivity activity;
	private final String text;

	SetOutputTextRunnable(RateActivity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void run() {
		activity.outputView.setText(text == null ? "" : text);
	}
}
