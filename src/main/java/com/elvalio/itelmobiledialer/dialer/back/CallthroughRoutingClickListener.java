/*
 * Dialog button handler that starts a callthrough call for the dialpad's current number, sent as a
 * local broadcast.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.content.DialogInterface;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

class CallthroughRoutingClickListener implements DialogInterface.OnClickListener {
	private final ITelMobileDialerGUI activity;

	CallthroughRoutingClickListener(ITelMobileDialerGUI activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String number = activity.getNumber2();
		// Set in the static dialedNumber before the broadcast goes out; DialpadReceiver overwrites
		// this same field when a broadcast reports a dialed number.
		ITelMobileDialerGUI.dialedNumber = number;
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("startcallthrough", number);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}
}
