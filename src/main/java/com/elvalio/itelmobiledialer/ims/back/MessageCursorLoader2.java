/*
 * Loader behind the group-chat screen's message list. It selects rows by the static groupId or
 * currentNumber, takes the newest currentLoad * 50 of them, and stores the count in the activity's
 * loadedPosition for MessageCursorAdapter's paging check.
 */
package com.elvalio.itelmobiledialer.ims.back;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.databaseentry.ContactDatabase;

/**
 * The newest requestId * 50 messages of the chat (peer number or group id), oldest first.
 */
class MessageCursorLoader2 extends CursorLoader {
	private final SendMessageActivityForGroupChat activity;
	// made here on the main thread: its Handler cannot be made on the loader's thread
	private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

	MessageCursorLoader2(Context context, SendMessageActivityForGroupChat activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	public Cursor loadInBackground() {
		String selection;
		String[] args;
		// The group id is checked first; only when it is missing does the query fall back to
		// one-to-one messages with currentNumber.
		if (SendMessageActivityForGroupChat.groupId != null) {
			selection = "groupid=?";
			args = new String[]{SendMessageActivityForGroupChat.groupId};
		} else {
			selection = "number=? AND groupid IS NULL";
			// A null number becomes "", so the query then matches only rows whose number is empty.
			args = new String[]{SendMessageActivityForGroupChat.currentNumber == null ? "" : SendMessageActivityForGroupChat.currentNumber};
		}
		// For example, currentLoad 2 gives LIMIT 100, and currentLoad 0 gives no rows.
		int limit = activity.currentLoad * 50;
		// The rows are sorted newest first so the limit applies to them, then reordered oldest
		// first.
		Cursor cursor = ContactDatabase.getInstance(getContext()).dbHelper.getReadableDatabase().rawQuery(
				"SELECT * FROM (SELECT _id, number, messagecontent, messagetype, date, deliverystatus FROM messages WHERE "
						+ selection + " ORDER BY date DESC LIMIT " + limit + ") ORDER BY date ASC", args);
		// This is set on the background thread before the cursor is handed back.
		activity.loadedPosition = cursor.getCount();
		// The observer and the notification URI make any notifyChange on MESSAGES_URI reload this
		// loader.
		cursor.registerContentObserver(observer);
		cursor.setNotificationUri(getContext().getContentResolver(), ContactDatabase.MESSAGES_URI);
		return cursor;
	}
}
