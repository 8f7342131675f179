/*
 * Builds its screen in code: an optional group-name field, a multiple-choice list of every
 * phone-number row in the contacts data sorted by display name, and a done button. Tapping done
 * collects the numbers of the checked rows without duplicates. It then finishes with RESULT_OK and
 * those numbers plus the group name, or with RESULT_CANCELED when nothing usable is checked. The
 * contacts cursor is opened in onCreate, read by row position in onClick, and closed in onDestroy.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.draronia.zipt.R;

import java.util.ArrayList;

/**
 * Picks the people of a new chat among the phone's contacts, one row per number: the switch
 * delivers a message to any number. With "showgroupname" it also asks a group name. The result
 * holds "selectednumbers" and "groupname".
 */
public class IMSPeopleSelectionActivity extends Activity implements View.OnClickListener {
	private ListView listView;
	private EditText groupNameField;
	/**
	 * Kept as a field because both the adapter and onClick read it by row position, and onDestroy
	 * must close it.
	 */
	private Cursor cursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		groupNameField = new EditText(this);
		groupNameField.setHint("Group name");
		// The field is hidden rather than left out, so onClick can always read its text.
		if (!getIntent().getBooleanExtra("showgroupname", false)) {
			groupNameField.setVisibility(View.GONE);
		}
		layout.addView(groupNameField, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// The column order matters: onClick reads index 2, DATA1, which holds the number for phone
		// rows. The MIMETYPE filter keeps only phone rows, so a contact with two numbers appears
		// twice. The _ID column is required by the cursor adapter.
		cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[]{ContactsContract.Data._ID, ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.DATA1},
				ContactsContract.Data.MIMETYPE + "=?", new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
				ContactsContract.Data.DISPLAY_NAME + " ASC");
		// Only the display name is shown, so two numbers of one contact look identical in the
		// list; flag 0 turns off automatic requery.
		listView.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_multiple_choice, cursor,
				new String[]{ContactsContract.Data.DISPLAY_NAME}, new int[]{android.R.id.text1}, 0));
		// A height of 0 with weight 1 makes the list fill the space between the name field and the
		// button.
		layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		Button done = new Button(this);
		done.setText(R.string.ok_button);
		done.setOnClickListener(this);
		layout.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		ArrayList<String> numbers = new ArrayList<String>();
		// The array can still hold positions that were checked and then unchecked, with the value
		// false, which is why valueAt is tested.
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; checked != null && i < checked.size(); i++) {
			// moveToPosition returns false for a position the cursor no longer holds, and that row
			// is then skipped.
			if (checked.valueAt(i) && cursor != null && cursor.moveToPosition(checked.keyAt(i))) {
				String number = cursor.getString(2);
				// The same number chosen under two contacts is kept only once, so checking two
				// rows that both hold "555" gives a single entry.
				if (number != null && !numbers.contains(number)) {
					numbers.add(number);
				}
			}
		}
		// A selection with no numbers is reported as a cancel, so the caller never receives an
		// empty list.
		if (numbers.isEmpty()) {
			setResult(RESULT_CANCELED);
		} else {
			Intent data = new Intent();
			data.putStringArrayListExtra("selectednumbers", numbers);
			data.putExtra("groupname", groupNameField.getText().toString());
			setResult(RESULT_OK, data);
		}
		// The activity finishes in both cases, and onDestroy then closes the cursor.
		finish();
	}

	@Override
	protected void onDestroy() {
		// The query can return null, so the cursor is checked before it is closed.
		if (cursor != null) {
			cursor.close();
		}
		super.onDestroy();
	}
}
