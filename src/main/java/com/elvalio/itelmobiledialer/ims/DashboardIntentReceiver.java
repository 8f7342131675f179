/*
 * Closes the MessageActivity it was built with when a received intent carries an "exit" or
 * "logout" extra; it ignores every other intent.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * "exit" or "logout" on the dashboard action closes the chat.
 */
class DashboardIntentReceiver extends BroadcastReceiver {
	private final MessageActivity activity;

	DashboardIntentReceiver(MessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the extra's presence counts; its value is never read.
		if (intent.hasExtra("exit") || intent.hasExtra("logout")) {
			activity.finish();
		}
	}
}
