package com.elvalio.itelmobiledialer.phonebook.back;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The details show no dialer status; a dialpad broadcast only refreshes the favourite star.
 */
class DetailsReceiver extends BroadcastReceiver {
	private final ShowDetailsFragment fragment;

	DetailsReceiver(ShowDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ShowDetailsFragment.noData && fragment.getActivity() != null) {
			fragment.updateFavouriteState();
		}
	}
}
