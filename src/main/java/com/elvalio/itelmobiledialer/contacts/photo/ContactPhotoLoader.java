package com.elvalio.itelmobiledialer.contacts.photo;

import android.content.ContentUris;
import android.content.Context;
import android.provider.ContactsContract;

import java.io.InputStream;

/**
 * Opens a contact's photo.
 */
public class ContactPhotoLoader {

	/** The contact's large photo (or thumbnail), or null if it has none. */
	public static InputStream openPhotoStream(Context context, long contactId) {
		return ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), true);
	}
}
