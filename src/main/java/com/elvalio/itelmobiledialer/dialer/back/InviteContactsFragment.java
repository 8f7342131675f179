/*
 * Builds one page of the invite screen in code: a multi-choice contact list with a send button
 * below it. The bySms argument picks the source, either contacts that have a phone number or
 * e-mail rows carrying their contact id. On tap it gathers the distinct contact ids of the checked
 * rows, stores them on InviteFriendsActivity and shows dialog 101 or 102 there. The cursor is
 * opened in onCreateView and closed in onDestroyView.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.draronia.zipt.R;

import java.util.ArrayList;

/**
 * A page of InviteFriendsActivity: checkable contacts and a button that asks to send the
 * invitation (dialog 101 for SMS, 102 for e-mail) to the checked ones.
 */
public class InviteContactsFragment extends Fragment implements View.OnClickListener {
	private ListView listView;
	private Cursor cursor;
	private boolean bySms;

	static InviteContactsFragment newInstance(boolean bySms) {
		InviteContactsFragment fragment = new InviteContactsFragment();
		Bundle args = new Bundle();
		args.putBoolean("sms", bySms);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A missing argument bundle, or a bundle without the key, defaults to the SMS page.
		bySms = getArguments() == null || getArguments().getBoolean("sms", true);
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		listView = new ListView(getActivity());
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		String[] projection;
		if (bySms) {
			projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
			// Only contacts flagged as having a phone number, sorted by name; column 0 is the
			// contact _ID read on send.
			cursor = getActivity().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection,
					ContactsContract.Contacts.HAS_PHONE_NUMBER + "=?", new String[]{"1"},
					ContactsContract.Contacts.DISPLAY_NAME + " ASC");
		} else {
			// One row per e-mail address, so a contact with two addresses appears twice; column 1
			// holds the contact id read on send.
			projection = new String[]{ContactsContract.CommonDataKinds.Email._ID, ContactsContract.CommonDataKinds.Email.CONTACT_ID,
					ContactsContract.Contacts.DISPLAY_NAME};
			cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection,
					null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
		}
		// Flags 0 means no auto-requery or content observer, so the list shows the rows as first
		// queried.
		listView.setAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_multiple_choice, cursor,
				new String[]{ContactsContract.Contacts.DISPLAY_NAME}, new int[]{android.R.id.text1}, 0));
		// Height 0 with weight 1 lets the list fill the space left above the button.
		layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		Button send = new Button(getActivity());
		send.setText(R.string.menu_invite);
		send.setOnClickListener(this);
		layout.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	@Override
	public void onClick(View v) {
		InviteFriendsActivity activity = (InviteFriendsActivity) getActivity();
		ArrayList<Long> ids = new ArrayList<Long>();
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; checked != null && i < checked.size(); i++) {
			// keyAt gives the list position, which maps straight to the cursor row; valueAt is
			// false for items checked and then unchecked.
			if (checked.valueAt(i) && cursor != null && cursor.moveToPosition(checked.keyAt(i))) {
				long id = bySms ? cursor.getLong(0) : cursor.getLong(1);
				// Drops repeats: two checked e-mail rows of contact 7 yield the single id 7.
				if (!ids.contains(id)) {
					ids.add(id);
				}
			}
		}
		// With nothing checked, no dialog appears and the activity's earlier selection stays.
		if (ids.isEmpty()) {
			return;
		}
		activity.selectedContactIds = ids;
		int dialogId = bySms ? 101 : 102;
		// Removing the dialog first makes showDialog build it again, so it is not reused from an
		// earlier selection.
		activity.removeDialog(dialogId);
		activity.showDialog(dialogId);
	}

	@Override
	public void onDestroyView() {
		if (cursor != null) {
			cursor.close();
		}
		super.onDestroyView();
	}
}
