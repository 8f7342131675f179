package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;

/**
 * Implemented by the phone book's host; the contact lists call it with the picked contact
 * ("name", "_id", "lookup").
 */
public interface PhoneBookCallback {
	void openDetails(Bundle bundle);
}
