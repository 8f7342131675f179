package com.elvalio.itelmobiledialer.dialer.back;

/**
 * Shows the registration icon (active/inactive) in the action bar, when the screen has one.
 */
class InviteIconStateRunnable implements Runnable {
	private final InviteFriendsActivity activity;
	private final int iconId;

	InviteIconStateRunnable(InviteFriendsActivity activity, int iconId) {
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
