/*
 * Lists contacts that have a data row of the app's own IM MIME type, taken from the contacts
 * provider's Data table and sorted by display name, in a single-choice ListView. A tap sends the
 * row's name, contact id and lookup key to the host activity through
 * PhoneBookCallback.openDetails, so the host must implement that interface. The cursor lives from
 * view creation to view destruction.
 */
package com.elvalio.itelmobiledialer.phonebook.back;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.phonebook.PhoneBookCallback;

/**
 * Contacts that are app users, i.e. that carry the app's IM data row. A tap opens the contact's details through the host.
 */
public class SubscribedListFragment extends Fragment implements AdapterView.OnItemClickListener {
	ListView listView;
	private Cursor cursor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The MIME type is passed as a bound argument. DISPLAY_NAME and LOOKUP_KEY are contact
		// columns that the Data table exposes for each data row, and CONTACT_ID is selected so the
		// tap can pass on the contact rather than the data row.
		cursor = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[]{ContactsContract.Data._ID, ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.LOOKUP_KEY}, ContactsContract.Data.MIMETYPE + "=?", new String[]{"vnd.android.cursor.item/com.elvalio.itelmobiledialer.mimetype_im"}, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_activated_1, cursor,
				new String[]{ContactsContract.Contacts.DISPLAY_NAME}, new int[]{android.R.id.text1}, 0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return listView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The returned item is the adapter's cursor moved to the tapped row.
		Cursor c = (Cursor) parent.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		bundle.putString("name", c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
		// The id argument is the data row's _ID, not the contact's, so the contact id is read from
		// CONTACT_ID instead.
		bundle.putLong("_id", c.getLong(c.getColumnIndex(ContactsContract.Data.CONTACT_ID)));
		bundle.putString("lookup", c.getString(c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY)));
		// Checking the row keeps the activated background on the chosen entry.
		listView.setItemChecked(position, true);
		((PhoneBookCallback) getActivity()).openDetails(bundle);
	}

	@Override
	public void onDestroyView() {
		// Closing the cursor with the view means a recreated view queries again.
		if (cursor != null) {
			cursor.close();
		}
		super.onDestroyView();
	}
}
