/*
 * Toggles the star for the details fragment. It reads whether the contact is starred, writes the
 * opposite STARRED value for that _ID through the fragment's activity, and then refreshes the
 * fragment's star.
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
class FavouriteClickListener implements View.OnClickListener {
	private final ShowDetailsFragment fragment;

	FavouriteClickListener(ShowDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.contactId == null) {
			return;
		}
		try {
			// getActivity() is used without a check, so this expects the fragment to be attached
			// when the click arrives.
			boolean starred = ContactDataHelper.isFavourite(fragment.getActivity(), fragment.contactId + "");
			ContentValues values = new ContentValues();
			values.put(ContactsContract.Contacts.STARRED, starred ? 0 : 1);
			fragment.getActivity().getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values,
					ContactsContract.Contacts._ID + "=?", new String[]{fragment.contactId + ""});
		} catch (Exception e) {
			Log.e("ShowDetailsFragment", "Could not change favourite. cause (" + e.getMessage() + ")");
		}
		// This is called whether or not the update succeeded, so the star matches the stored
		// value.
		fragment.updateFavouriteState();
	}
}
