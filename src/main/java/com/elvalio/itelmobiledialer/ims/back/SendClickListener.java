/*
 * Hands a send-button click to the static SendMessageActivity.sendMessage, passing the activity it
 * was built with.
 */
package com.elvalio.itelmobiledialer.ims.back;

import android.view.View;

class SendClickListener implements View.OnClickListener {
	private final SendMessageActivity activity;

	SendClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		SendMessageActivity.sendMessage(activity);
	}
}
