package com.elvalio.itelmobiledialer.dialer.back;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Asks the dialer service for the rate of the number typed on the rate screen or the dialpad; the
 * answer comes back as the dialpad broadcast's "output" text.
 */
class InputTextWatcher implements TextWatcher {
	private final Context context;

	InputTextWatcher(Context context) {
		this.context = context;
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
		Intent intent;
		if (digits.length() == 0) {
			// no number, no rate: both screens clear the rate line
			intent = new Intent("com.elvalio.dialer.dialpad_intent_filter");
			intent.putExtra("output", "");
		} else {
			intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
			intent.putExtra("getrate", digits);
		}
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
