package com.elvalio.itelmobiledialer.dialogues;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A new dialer command (another call and so on) closes the popup.
 */
class DialerGuiReceiver2 extends BroadcastReceiver {
	private final CallFinishedDialogLowBalance activity;

	DialerGuiReceiver2(CallFinishedDialogLowBalance activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
