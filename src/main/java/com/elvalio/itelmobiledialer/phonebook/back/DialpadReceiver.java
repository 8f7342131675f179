package com.elvalio.itelmobiledialer.phonebook.back;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The details show no dialer status; a dialpad broadcast only refreshes the favourite star.
 */
class DialpadReceiver extends BroadcastReceiver {
	private final ShowDetailsActivity activity;

	DialpadReceiver(ShowDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (activity.contactId != null) {
			activity.updateFavButton();
		}
	}
}
