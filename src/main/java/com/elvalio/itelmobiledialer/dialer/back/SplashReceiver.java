/*
 * Finishes the root activity when a broadcast carries an "exit" extra, whatever that extra's value
 * is. Broadcasts without the extra are ignored.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * "exit" on the splash action closes the root.
 */
class SplashReceiver extends BroadcastReceiver {
	private final RootActivityBack1 activity;

	SplashReceiver(RootActivityBack1 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("exit")) {
			activity.finish();
		}
	}
}
