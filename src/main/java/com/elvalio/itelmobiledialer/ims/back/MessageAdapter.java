/*
 * Cursor adapter for the chat screen's message list, built on the two-line system row: text1 holds
 * the message, and text2 holds the sender and time. It reads the activity's displayNames, hasMore,
 * loadedCount and requestId, and it restarts loader 0 with the activity as callbacks to page in
 * older messages.
 */
package com.elvalio.itelmobiledialer.ims.back;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.databaseentry.ContactDatabase;
import com.elvalio.itelmobiledialer.util.StringUtils;

/**
 * Message rows: the text with its emoticons, then the sender (in groups) and time. Messages the
 * user sent are right-aligned. Binding the first row while older messages remain loads the next
 * page.
 */
class MessageAdapter extends CursorAdapter {
	private final SendMessageActivity activity;

	MessageAdapter(SendMessageActivity activity) {
		// The adapter starts without a cursor and with flags 0, so it registers no content
		// observer of its own.
		super(activity, null, 0);
		this.activity = activity;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView text = (TextView) view.findViewById(android.R.id.text1);
		TextView info = (TextView) view.findViewById(android.R.id.text2);
		String body = cursor.getString(cursor.getColumnIndex("messagecontent"));
		text.setText(StringUtils.replaceEmoticons(body == null ? "" : body));
		boolean outgoing = cursor.getInt(cursor.getColumnIndex("messagetype")) == ContactDatabase.MESSAGE_OUT;
		String when = DateUtils.formatDateTime(context, cursor.getLong(cursor.getColumnIndex("date")),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);
		String sender = "";
		// Only incoming group messages name a sender; a number missing from displayNames is shown
		// as itself, followed by two spaces.
		if (SendMessageActivity.isGroup && !outgoing) {
			String number = cursor.getString(cursor.getColumnIndex("number"));
			String name = activity.displayNames.get(number);
			sender = (name == null ? number : name) + "  ";
		}
		info.setText(sender + when);
		int gravity = outgoing ? Gravity.END : Gravity.START;
		text.setGravity(gravity);
		info.setGravity(gravity);
		// Row 0 is the oldest loaded message, so binding it means the top of the list has been
		// reached; a full last page means more messages may exist. For example, requestId 2 with
		// 100 rows loaded gives 100 >= 100, so requestId becomes 3 and the loader asks for 150
		// rows; with 87 rows loaded there is no reload.
		if (cursor.getPosition() == 0 && activity.hasMore && activity.loadedCount >= activity.requestId * 50) {
			activity.requestId++;
			SendMessageActivity.markLoadRequested(activity);
			activity.getSupportLoaderManager().restartLoader(0, null, activity);
		}
	}
}
