/*
 * Loader behind the chat screen. It builds its selection from the static groupId and peerNumber,
 * sizes the query from the activity's requestId, and writes the row count back to the activity for
 * MessageAdapter's paging test.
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
class MessageCursorLoader extends CursorLoader {
	private final SendMessageActivity activity;
	// made here on the main thread: its Handler cannot be made on the loader's thread
	private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

	MessageCursorLoader(Context context, SendMessageActivity activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	public Cursor loadInBackground() {
		String selection;
		String[] args;
		// When a group id is set, it takes precedence over the peer number.
		if (SendMessageActivity.groupId != null) {
			selection = "groupid=?";
			args = new String[]{SendMessageActivity.groupId};
		} else {
			selection = "number=? AND groupid IS NULL";
			// A null peer is queried as "", which matches only messages whose number is empty.
			args = new String[]{SendMessageActivity.peerNumber == null ? "" : SendMessageActivity.peerNumber};
		}
		// For example, requestId 3 gives LIMIT 150, while requestId 0 gives LIMIT 0 and no rows.
		int limit = activity.requestId * 50;
		// The inner query keeps the newest rows, and the outer one reorders them oldest first for
		// display.
		Cursor cursor = ContactDatabase.getInstance(getContext()).dbHelper.getReadableDatabase().rawQuery(
				"SELECT * FROM (SELECT _id, number, messagecontent, messagetype, date, deliverystatus FROM messages WHERE "
						+ selection + " ORDER BY date DESC LIMIT " + limit + ") ORDER BY date ASC", args);
		// This value is written on the loader's background thread and is read by the adapter when
		// it binds row 0.
		activity.loadedCount = cursor.getCount();
		// Together with the notification URI, this makes any change notified on MESSAGES_URI
		// reload the loader.
		cursor.registerContentObserver(observer);
		cursor.setNotificationUri(getContext().getContentResolver(), ContactDatabase.MESSAGES_URI);
		return cursor;
	}
}
