/*
 * Opens the message screen for the details screen's number. It passes the number and the screen's
 * portrait color as extras, and the details screen stays open underneath.
 */
package com.elvalio.itelmobiledialer.home;

import android.view.View;

import android.content.Intent;

import com.elvalio.itelmobiledialer.ims.MessageActivity;

class MessageClickListener implements View.OnClickListener {
	private final CallLogDetailsActivity activity;

	MessageClickListener(CallLogDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, MessageActivity.class);
		intent.putExtra("com.elvalio.itelmobiledialer.ims.MessageActivity.PhoneNumber", activity.number);
		intent.putExtra("random_color", activity.portraitColor);
		activity.startActivity(intent);
	}
}
