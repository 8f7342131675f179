/*
 * Conversation list built in code: a hidden "Select all" box sits above a ListView whose
 * SimpleCursorAdapter is fed by loader 0. Subclasses change only the keyColumn, titleColumn,
 * chatIntent and conversations hooks, which are called by onCreateView, the loader, onItemClick
 * and deleteSelected. deleteMode is read by the adapter and the click handler and is cleared by
 * deleteSelected, which maps checked rows through the kept cursor to keys, deletes their messages,
 * and notifies both URIs so the lists reload.
 */
package com.elvalio.itelmobiledialer.ims.back;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.databaseentry.ContactDatabase;
import com.draronia.zipt.R;

import java.util.ArrayList;

/**
 * The one-to-one conversations, newest first, with a delete mode (check rows, or "select all"). A tap opens the chat.
 */
public class MessageListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
	/**
	 * While this is true, taps do not open chats, and getView puts the list into multiple-choice
	 * mode.
	 */
	boolean deleteMode = false;
	/**
	 * The last cursor from the loader; deleteSelected reads keys from it by list position.
	 */
	Cursor cursor;
	/**
	 * This is the same view as selectAllCheckBox; it is hidden at creation and hidden again by
	 * deleteSelected.
	 */
	View deleteOptionsLayout;
	CheckBox selectAllCheckBox;
	SimpleCursorAdapter listAdapter;
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		selectAllCheckBox = new CheckBox(getActivity());
		selectAllCheckBox.setText("Select all");
		selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// setItemChecked has no effect while the list's choice mode is none, so this
				// checks rows only in delete mode; it covers the rows counted at the moment of the
				// toggle.
				for (int i = 0; i < listView.getCount(); i++) {
					listView.setItemChecked(i, isChecked);
				}
			}
		});
		deleteOptionsLayout = selectAllCheckBox;
		deleteOptionsLayout.setVisibility(View.GONE);
		layout.addView(selectAllCheckBox);
		listView = new ListView(getActivity());
		// The activated row layout highlights checked rows; text1 takes the subclass's title
		// column and text2 the last message.
		listAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_activated_2, null,
				new String[]{titleColumn(), "messagecontent"}, new int[]{android.R.id.text1, android.R.id.text2}, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// rows are checkable only in delete mode
				listView.setChoiceMode(deleteMode ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
				return super.getView(position, convertView, parent);
			}
		};
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		// Loader id 0 uses this fragment as its callbacks, and results arrive in onLoadFinished.
		getLoaderManager().initLoader(0, null, this);
		return layout;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In delete mode, a tap only toggles the row's check through the list's choice mode.
		if (deleteMode) {
			return;
		}
		// The adapter item is the cursor moved to this row, so the key is read from it directly.
		Cursor c = (Cursor) parent.getItemAtPosition(position);
		startActivity(chatIntent(c.getString(c.getColumnIndex(keyColumn()))));
	}

	/** The column that tells the conversations apart: the other user's number. */
	String keyColumn() {
		return "number";
	}

	/** The column that a row shows as its title. */
	String titleColumn() {
		return "number";
	}

	/** Opens the conversation of that key. */
	Intent chatIntent(String key) {
		Intent intent = new Intent(getActivity(), SendMessageActivity.class);
		intent.putExtra("number", key);
		return intent;
	}

	/** One row per conversation: its newest message, newest first. */
	Cursor conversations(SQLiteDatabase db) {
		// MAX(_id) AS _id supplies the _id column that CursorAdapter requires; rows with a group
		// id are left out, and the rest are grouped by number.
		return db.query("messages", new String[]{"MAX(_id) AS _id", "number", "groupid", "messagecontent", "MAX(date) AS date"},
				"groupid IS NULL", null, "number", null, "date DESC");
	}

	/**
	 * Deletes the checked conversations and leaves delete mode.
	 */
	void deleteSelected() {
		// All checked positions are turned into keys before any delete runs.
		ArrayList<String> keys = new ArrayList<String>();
		for (int i = 0; i < listView.getCount(); i++) {
			// moveToPosition returns false past the cursor's end, so such positions are skipped.
			if (listView.isItemChecked(i) && cursor.moveToPosition(i)) {
				keys.add(cursor.getString(cursor.getColumnIndex(keyColumn())));
			}
		}
		ContactDatabase db = ContactDatabase.getInstance(getActivity());
		for (String key : keys) {
			// For number keys, " AND groupid IS NULL" keeps group messages from that number; for
			// example, key "555" runs number=? AND groupid IS NULL, while a group key runs
			// groupid=? alone.
			db.dbHelper.getWritableDatabase().delete("messages",
					keyColumn() + "=?" + ("groupid".equals(keyColumn()) ? "" : " AND groupid IS NULL"), new String[]{key});
		}
		// Both URIs are notified, so the chat loaders watching MESSAGES_URI and this list's loader
		// reload through their observers.
		getActivity().getContentResolver().notifyChange(ContactDatabase.MESSAGES_URI, null);
		getActivity().getContentResolver().notifyChange(ContactDatabase.CONVERSATIONS_URI, null);
		deleteMode = false;
		listView.clearChoices();
		deleteOptionsLayout.setVisibility(View.GONE);
		// The hosting activity must contain a view with id delete_ims_log, or this line throws;
		// the view's background is cleared.
		getActivity().findViewById(R.id.delete_ims_log).setBackgroundResource(0);
		// Rebinding makes getView run again, which sets the choice mode back to none.
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// one row per conversation: its newest message
		return new CursorLoader(getActivity()) {
			// made here on the main thread: its Handler cannot be made on the loader's thread
			private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

			@Override
			public Cursor loadInBackground() {
				// The conversations hook runs here, so a subclass's query is used by this shared
				// loader.
				Cursor c = conversations(ContactDatabase.getInstance(getContext()).dbHelper.getReadableDatabase());
				// Change notifications on CONVERSATIONS_URI make the list reload.
				c.registerContentObserver(observer);
				c.setNotificationUri(getContext().getContentResolver(), ContactDatabase.CONVERSATIONS_URI);
				return c;
			}
		};
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The cursor is kept for deleteSelected; swapCursor does not close the old cursor, which
		// remains owned by the loader.
		cursor = data;
		listAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The adapter drops its cursor before the loader closes it.
		listAdapter.swapCursor(null);
	}
}
