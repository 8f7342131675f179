package com.elvalio.itelmobiledialer.dialer.back;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Asks the dialer service for the rate of the typed number; the answer comes back as the
 * dialpad broadcast's "output" text.
 */
class InputTextWatcher implements TextWatcher {
	private final RateActivity activity;

	InputTextWatcher(RateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String digits = s.toString().replaceAll("\\D", "");
		if (digits.length() == 0) {
			activity.setOutputText("");
			return;
		}
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("getrate", digits);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}
}
