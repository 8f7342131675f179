/*
 * Starts the contact screen with the lookup key and contact id from the lookup result given at
 * construction. It also passes the details screen's portrait color under "Random number". Its
 * click does exactly what the photo listener's click does, so the letter portrait and the photo
 * portrait open the same screen.
 */
package com.elvalio.itelmobiledialer.home;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.databaseentry.PhoneLookupResult;
import com.elvalio.itelmobiledialer.phonebook.ContactActivity;

/**
 * Opens the contact's details.
 */
class PortraitLetterClickListener implements View.OnClickListener {
	private final CallLogDetailsActivity activity;
	private final PhoneLookupResult res;

	PortraitLetterClickListener(CallLogDetailsActivity activity, PhoneLookupResult res) {
		this.activity = activity;
		this.res = res;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, ContactActivity.class);
		intent.putExtra("com.elvalio.itelmobiledialer.phonebook.ContactActivity.LookupKey", res.lookupKey);
		intent.putExtra("com.elvalio.itelmobiledialer.phonebook.ContactActivity.ContactId", res.contactId);
		intent.putExtra("Random number", activity.portraitColor);
		activity.startActivity(intent);
	}
}
