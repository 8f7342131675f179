/*
 * Receiver for the dialpad broadcast; which constructor built it decides whether it serves the
 * dialpad or the rate screen. It first copies registration, status, dialed number and rate output
 * into ITelMobileDialerGUI's static fields, so any screen can read the latest values. For the rate
 * screen it then pushes the output text and icon state and returns. For the dialpad it stores
 * per-screen fields and posts work to the dialpad's handler.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The dialer service's state on the dialpad action: "status" (text), "registered" (boolean),
 * "dialednumber", "pendingnumber", "pendingtext", "error" (texts), "output" (rate text),
 * "reset" and "refresh". Used by the dialpad and by the rate screen.
 */
class DialpadReceiver extends BroadcastReceiver {
	/**
	 * Exactly one of these two is set, depending on the constructor; the other stays null.
	 */
	private ITelMobileDialerGUI dialpad;
	private RateActivity rateActivity;

	DialpadReceiver(ITelMobileDialerGUI dialpad) {
		this.dialpad = dialpad;
	}

	DialpadReceiver(RateActivity rateActivity) {
		this.rateActivity = rateActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("registered")) {
			ITelMobileDialerGUI.active = intent.getBooleanExtra("registered", false);
		}
		if (intent.hasExtra("status")) {
			ITelMobileDialerGUI.currentStatus = intent.getStringExtra("status");
		}
		if (intent.hasExtra("dialednumber")) {
			ITelMobileDialerGUI.dialedNumber = intent.getStringExtra("dialednumber");
		}
		if (intent.hasExtra("output")) {
			ITelMobileDialerGUI.outputText = intent.getStringExtra("output");
		}
		// The rate screen never sees the pending, error, refresh or reset extras.
		if (rateActivity != null) {
			if (intent.hasExtra("output")) {
				rateActivity.setOutputText(ITelMobileDialerGUI.outputText);
			}
			if (intent.hasExtra("registered")) {
				rateActivity.setStatusIcon(ITelMobileDialerGUI.active);
			}
			return;
		}
		if (intent.hasExtra("status")) {
			dialpad.currentText = ITelMobileDialerGUI.currentStatus;
		}
		if (intent.hasExtra("pendingnumber")) {
			dialpad.pendingNumber = intent.getStringExtra("pendingnumber");
		}
		if (intent.hasExtra("pendingtext")) {
			dialpad.pendingText = intent.getStringExtra("pendingtext");
		}
		if (intent.hasExtra("error")) {
			dialpad.errorMessage = intent.getStringExtra("error");
		}
		if (intent.hasExtra("refresh")) {
			dialpad.needsRefresh = true;
		}
		// A reset is posted before the update below, and the handler runs posts in order, so the
		// update sees the cleared fields.
		if (intent.hasExtra("reset")) {
			dialpad.handler.post(dialpad.resetTask);
		}
		// Posted for every broadcast, even one with no known extra.
		dialpad.handler.post(dialpad.updateTask);
	}
}
