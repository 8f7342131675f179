/*
 * Backs a single-choice list with a contacts-provider cursor sorted by display name. A tap
 * highlights the row and hands the name, id and lookup key in a Bundle to the host activity. The
 * fragment owns the cursor: it queries it in onCreateView and closes it in onDestroyView.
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
 * All contacts that have a phone number. A tap opens the contact's details through the host.
 */
public class AllContactsFragment extends Fragment implements AdapterView.OnItemClickListener {
	ListView listView;
	private Cursor cursor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		// Single choice together with the activated row layout keeps the tapped contact
		// highlighted.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The query runs synchronously in onCreateView; the selection argument "1" keeps only rows
		// whose HAS_PHONE_NUMBER is 1.
		cursor = getActivity().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY}, ContactsContract.Contacts.HAS_PHONE_NUMBER + "=?", new String[]{"1"}, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_activated_1, cursor,
				new String[]{ContactsContract.Contacts.DISPLAY_NAME}, new int[]{android.R.id.text1}, 0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return listView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor c = (Cursor) parent.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		bundle.putString("name", c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
		// The id passed in comes from the cursor's _ID column, which the cursor adapter uses as
		// its item id.
		bundle.putLong("_id", id);
		bundle.putString("lookup", c.getString(c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY)));
		// The host activity must implement PhoneBookCallback, otherwise the cast that follows
		// throws ClassCastException.
		listView.setItemChecked(position, true);
		((PhoneBookCallback) getActivity()).openDetails(bundle);
	}

	@Override
	public void onDestroyView() {
		// The cursor is closed together with the view; the next onCreateView runs a fresh query.
		if (cursor != null) {
			cursor.close();
		}
		super.onDestroyView();
	}
}
