package com.elvalio.itelmobiledialer.dialer.back;

import android.content.Intent;

import com.elvalio.itelmobiledialer.util.PhoneNumberNormalizer;

/**
 * Activates the account with the PIN the user typed (TEMP_PIN): the number becomes the user
 * name and the PIN the password, the SIP provider registers again, and the dialer opens.
 */
class ActivateRunnable implements Runnable {
	private final SignupActivityback activity;

	ActivateRunnable(SignupActivityback activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String pin = activity.preferences.getString("TEMP_PIN", "");
		String number = activity.phoneNumber;
		if (number == null || number.length() == 0) {
			number = activity.countryCodeText.getText().toString() + activity.numberField.getText().toString();
		}
		activity.preferences.edit().putString("username", number).putString("password", pin)
				.putString("phone", number).putString("user_country_code", PhoneNumberNormalizer.getOwnCountryCode(number))
				.remove("TEMP_PIN").commit();
		SignupActivityback.dismissSmsWaitDialog(activity);
		activity.restartSipProvider();
		Intent intent = new Intent(activity, RootActivityBack1.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}
}
