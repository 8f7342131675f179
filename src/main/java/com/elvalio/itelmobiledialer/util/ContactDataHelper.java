/*
 * Each method queries Android's contacts provider with a narrow projection, reads values by their
 * position in that projection, and closes its cursor in a finally block. The number-based methods
 * go through findContact, which resolves a number to a PhoneLookupResult whose contact id then
 * drives the photo lookups. getPhoneNumbers also consults the app's own ContactDatabase to mark
 * numbers that belong to app users. A missing row gives null, false or an empty list.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.elvalio.itelmobiledialer.databaseentry.ContactDatabase;
import com.elvalio.itelmobiledialer.databaseentry.ContactEntry;
import com.elvalio.itelmobiledialer.databaseentry.PhoneLookupResult;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the phone's contacts provider: a contact by number, its numbers, photo, e-mail and star.
 */
public class ContactDataHelper {

	/** The data row a contacts-app intent points at, or null. */
	public static ContactData fromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// The five columns are read back by index 0 to 4, so reordering this projection changes
		// which field gets which value; only the first row is used.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { ContactsContract.Data.DISPLAY_NAME,
				ContactsContract.Data.DATA1, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA2, ContactsContract.Data.DATA3 },
				null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			ContactData data = new ContactData();
			data.name = cursor.getString(0);
			data.number = cursor.getString(1);
			data.mimeType = cursor.getString(2);
			data.summary = cursor.getString(3);
			data.details = cursor.getString(4);
			return data;
		} finally {
			cursor.close();
		}
	}

	public static String getEmailAddress(Context context, long contactId) {
		// Returns the first address row the provider yields for the contact, in its default order,
		// or null when the contact has none.
		Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Email.ADDRESS }, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
				new String[] { String.valueOf(contactId) }, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** The contact a number belongs to, or null. */
	public static PhoneLookupResult findContact(Context context, String number) {
		// Null or empty numbers are rejected before any lookup URI is built.
		if (number == null || number.length() == 0) {
			return null;
		}
		// Uri.encode escapes characters such as "+" and "#" so the number stays one path segment;
		// only the first matching contact is returned.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = context.getContentResolver().query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME,
				ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.LOOKUP_KEY }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			PhoneLookupResult result = new PhoneLookupResult();
			result.displayName = cursor.getString(0);
			result.contactId = cursor.getLong(1);
			result.lookupKey = cursor.getString(2);
			return result;
		} finally {
			cursor.close();
		}
	}

	/** The name of the contact with this number, or null. */
	public static String getDisplayName(Context context, String number) {
		PhoneLookupResult result = findContact(context, number);
		return result == null ? null : result.displayName;
	}

	public static String getContactName(Context context, String number) {
		return getDisplayName(context, number);
	}

	/**
	 * Two lookups: number to contact id through findContact, then id to photo, preferring the
	 * large one.
	 */
	public static Bitmap getPhoto(Context context, String number) {
		PhoneLookupResult result = findContact(context, number);
		return result == null ? null : getContactPhoto(context, result.contactId);
	}

	/** The numbers of a contact; app users are marked subscribed. */
	public static ArrayList<ContactEntry> getPhoneNumbers(Context context, String contactId) {
		ArrayList<ContactEntry> entries = new ArrayList<>();
		// Rows come in the provider's default order; the list is empty when the query fails or the
		// contact has no numbers.
		Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE,
						ContactsContract.CommonDataKinds.Phone.LABEL },
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
		if (cursor == null) {
			return entries;
		}
		ContactDatabase database = ContactDatabase.getInstance(context);
		try {
			while (cursor.moveToNext()) {
				String number = cursor.getString(0);
				// getTypeLabel turns the TYPE code into a localized label such as Mobile, and uses
				// the LABEL column text when the type is custom.
				String label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), cursor.getInt(1), cursor.getString(2))
						.toString();
				// Each number is checked against the app's own database to set its subscribed
				// mark.
				entries.add(new ContactEntry(number, label, database.isAppUser(number)));
			}
		} finally {
			cursor.close();
		}
		return entries;
	}

	public static ArrayList<ContactEntry> loadEntries(Context context, String contactId) {
		return getPhoneNumbers(context, contactId);
	}

	public static boolean isFavourite(Context context, String contactId) {
		Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts.STARRED }, ContactsContract.Contacts._ID + " = ?", new String[] { contactId }, null);
		try {
			// True only when a row for this id exists and its STARRED value is 1.
			return cursor.moveToFirst() && cursor.getInt(0) == 1;
		} finally {
			cursor.close();
		}
	}

	/** The contact's photo, or null if it has none. */
	public static Uri getPhotoUri(Context context, Long contactId) {
		// contactId is unboxed here, so a null id throws NullPointerException; PHOTO_URI is null
		// for a contact without a photo, which gives null.
		Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		Cursor cursor = context.getContentResolver().query(contact, new String[] { ContactsContract.Contacts.PHOTO_URI }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() && cursor.getString(0) != null ? Uri.parse(cursor.getString(0)) : null;
		} finally {
			cursor.close();
		}
	}

	/** The large photo if there is one, else the thumbnail; null without a photo. */
	public static Bitmap getContactPhoto(Context context, Long contactId) {
		Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		// Passing true asks for the high-resolution photo first with the thumbnail as fallback; a
		// null stream means no photo at all.
		return decode(ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contact, true));
	}

	/** The thumbnail only. */
	public static Bitmap getContactPhotoLegacy(Context context, Long contactId) {
		Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		return decode(ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contact));
	}

	private static Bitmap decode(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			// decodeStream returns null when the bytes are not an image; the stream is closed in
			// every case, and a failure while closing is ignored.
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				// the bitmap is read already
			}
		}
	}
}
