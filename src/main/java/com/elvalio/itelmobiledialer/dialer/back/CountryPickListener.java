package com.elvalio.itelmobiledialer.dialer.back;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.util.CountryData;

/**
 * Lets the user choose the country from the country table; the choice comes back as the
 * "CountryCode" result for request 100.
 */
class CountryPickListener implements View.OnClickListener {
	private final SignupActivityback activity;

	CountryPickListener(SignupActivityback activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(activity).setItems(CountryData.countryNames, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent data = new Intent();
				data.putExtra("CountryCode", CountryData.countryCodes[which]);
				activity.onActivityResult(100, Activity.RESULT_OK, data);
			}
		}).create().show();
	}
}
