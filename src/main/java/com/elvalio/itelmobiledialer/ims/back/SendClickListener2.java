/*
 * Forwards a click to the group chat screen's sendMessage; the clicked view is not used.
 */
package com.elvalio.itelmobiledialer.ims.back;

import android.view.View;

class SendClickListener2 implements View.OnClickListener {
	private final SendMessageActivityForGroupChat activity;

	SendClickListener2(SendMessageActivityForGroupChat activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.sendMessage();
	}
}
