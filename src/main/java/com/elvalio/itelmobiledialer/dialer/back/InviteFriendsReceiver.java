/*
 * Receiver for the invite screen that passes broadcast values to InviteFriendsActivity's showText
 * and setIconState.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Mirrors the dialed number or status text and the registration state of the dialpad broadcast.
 */
class InviteFriendsReceiver extends BroadcastReceiver {
	private final InviteFriendsActivity activity;

	InviteFriendsReceiver(InviteFriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only one text is shown for each broadcast; when both extras are present, the status text
		// is skipped.
		if (intent.hasExtra("dialednumber")) {
			activity.showText(intent.getStringExtra("dialednumber"));
		} else if (intent.hasExtra("status")) {
			activity.showText(intent.getStringExtra("status"));
		}
		// Checked separately from the text branch, so a broadcast can update the icon, the text,
		// or both.
		if (intent.hasExtra("registered")) {
			activity.setIconState(intent.getBooleanExtra("registered", false));
		}
	}
}
