/*
 * Posted as a Runnable, it puts one drawable id at the left of the output view and clears the top,
 * right and bottom drawables; an id of 0 removes the icon.
 */
package com.elvalio.itelmobiledialer.dialer.back;

/**
 * The registration icon goes beside the rate text.
 */
class SetStatusIconRunnable implements Runnable {
	private final RateActivity activity;
	private final int iconId;

	SetStatusIconRunnable(RateActivity activity, int iconId) {
		this.activity = activity;
		this.iconId = iconId;
	}

	@Override
	public void run() {
		activity.outputView.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
	}
}
