/*
 * pickContact starts the system contact picker; the caller passes the URI it gets back in
 * onActivityResult to getPhoneNumbers, which resolves it to a contact id and name and then lists
 * that contact's numbers. One shared instance is handed out, and it holds no state of its own.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a contact and reads the picked contact's numbers. The list holds the contact's name at
 * index 0 and its numbers after it.
 */
public class ContactHelper {
	private static ContactHelper instance;

	public static synchronized ContactHelper getInstance() {
		if (instance == null) {
			instance = new ContactHelper();
		}
		return instance;
	}

	public void pickContact(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), requestCode);
	}

	public List<String> getPhoneNumbers(Activity activity, Uri contactUri) {
		ArrayList<String> result = new ArrayList<>();
		// Index 0 is reserved for the name up front, so the list is never empty: an unusable URI
		// gives [""], while a contact "Ann" with two numbers gives ["Ann", n1, n2].
		result.add("");
		if (contactUri == null) {
			return result;
		}
		Cursor contact = activity.getContentResolver().query(contactUri,
				new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
		if (contact == null) {
			return result;
		}
		String contactId;
		try {
			if (!contact.moveToFirst()) {
				return result;
			}
			// The id is read before this cursor closes because the second query needs it.
			contactId = contact.getString(0);
			String name = contact.getString(1);
			result.set(0, name == null ? "" : name);
		} finally {
			contact.close();
		}
		Cursor phones = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
				new String[] { contactId }, null);
		if (phones == null) {
			return result;
		}
		try {
			while (phones.moveToNext()) {
				result.add(phones.getString(0));
			}
		} finally {
			phones.close();
		}
		return result;
	}

	public List<String> getNumbers(Activity activity, Uri contactUri) {
		return getPhoneNumbers(activity, contactUri);
	}
}
