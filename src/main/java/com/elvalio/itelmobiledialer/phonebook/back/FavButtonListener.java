/*
 * Flips the details activity's contact between starred and unstarred in the contacts provider. It
 * reads the current state, writes the opposite STARRED value for that _ID, and then has the
 * activity redraw its button.
 */
package com.elvalio.itelmobiledialer.phonebook.back;

import android.content.ContentValues;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactDataHelper;

/**
 * Toggles the contact's star.
 */
class FavButtonListener implements View.OnClickListener {
	private final ShowDetailsActivity activity;

	FavButtonListener(ShowDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.contactId == null) {
			return;
		}
		try {
			// The state is read from the provider on each tap rather than from the button, so
			// repeated taps alternate.
			boolean starred = ContactDataHelper.isFavourite(activity, activity.contactId + "");
			ContentValues values = new ContentValues();
			values.put(ContactsContract.Contacts.STARRED, starred ? 0 : 1);
			activity.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values,
					ContactsContract.Contacts._ID + "=?", new String[]{activity.contactId + ""});
		} catch (Exception e) {
			Log.e("ShowDetailsActivity", "Could not change favourite. cause (" + e.getMessage() + ")");
		}
		// This runs even after a failed update, so the button shows whatever the provider holds.
		activity.updateFavButton();
	}
}
