/*
 * On a click, sends the startcall command with the group chat screen's static currentNumber; the
 * clicked view itself is not used.
 */
package com.elvalio.itelmobiledialer.ims.back;

import android.view.View;

class PhoneClickListener implements View.OnClickListener {
	private final SendMessageActivityForGroupChat activity;

	PhoneClickListener(SendMessageActivityForGroupChat activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.sendDialerCommand("startcall", SendMessageActivityForGroupChat.currentNumber);
	}
}
