/*
 * Opens the system contact editor for the details fragment's contact, using an edit intent on the
 * contact's content URI built from its id. A click while no contact id is set does nothing.
 */
package com.elvalio.itelmobiledialer.phonebook.back;

import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

class EditClickListener implements View.OnClickListener {
	private final ShowDetailsFragment fragment;

	EditClickListener(ShowDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.contactId == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, fragment.contactId));
		fragment.startActivity(intent);
	}
}
