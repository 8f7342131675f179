/*
 * Group variant of the conversation list: it overrides the key, title, intent and query hooks of
 * MessageListFragment, so the shared loader, delete and tap code work on group ids.
 */
package com.elvalio.itelmobiledialer.ims.back;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvalio.itelmobiledialer.databaseentry.ContactDatabase;

/**
 * The group conversations, newest first, with a delete mode (check rows, or "select all"). A tap opens the chat.
 */
public class GroupMessageListFragment extends MessageListFragment {

	@Override
	String keyColumn() {
		// With groupid as the key, deleteSelected deletes by "groupid=?" alone, without the
		// one-to-one filter.
		return "groupid";
	}

	@Override
	String titleColumn() {
		return "name";
	}

	@Override
	Intent chatIntent(String key) {
		Intent intent = new Intent(getActivity(), SendMessageActivity.class);
		intent.putExtra("groupid", key);
		// The name is looked up on the main thread at the moment a row is tapped.
		intent.putExtra("groupname", ContactDatabase.getInstance(getActivity()).getGroupName(key));
		return intent;
	}

	@Override
	Cursor conversations(SQLiteDatabase db) {
		// The left join keeps groups that have no row in groups; IFNULL then uses the group id as
		// their title.
		return db.rawQuery(
				"SELECT MAX(messages._id) AS _id, messages.groupid AS groupid, IFNULL(groups.name, messages.groupid) AS name,"
						+ " messagecontent, MAX(date) AS date FROM messages LEFT JOIN groups ON messages.groupid = groups.groupid"
						+ " WHERE messages.groupid IS NOT NULL GROUP BY messages.groupid ORDER BY date DESC", null);
	}
}
