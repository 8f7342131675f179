/*
 * Lists ContactDatabase.getCallLog rows in a plain ListView and requeries whenever CALLLOG_URI is
 * notified, which addCall and deleteCalls do. A tap gathers that number's contact lookup and full
 * call history and hands them to CallLogDetailsActivity.
 */
package com.elvalio.itelmobiledialer.calllog.back;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.databaseentry.ContactDatabase;
import com.elvalio.itelmobiledialer.databaseentry.PhoneLookupResult;
import com.elvalio.itelmobiledialer.home.CallLogDetailsActivity;

/**
 * The call history: one row per number with its last call. A tap opens that number's calls.
 */
public class CallLogActivity extends FragmentActivity implements AdapterView.OnItemClickListener {
	private SimpleCursorAdapter adapter;
	/**
	 * The Handler is made when the activity is constructed, so onChange, and with it reload, runs
	 * on that thread's looper.
	 */
	private final ContentObserver callLogObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			reload();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		// The cursor starts as null and arrives in reload; flag 0 turns off the adapter's own
		// requerying, since the observer does that. getCallLog aliases MAX(_id) as _id, which the
		// adapter needs.
		adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
				new String[]{"number", "count"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		setContentView(list);
		getContentResolver().registerContentObserver(ContactDatabase.CALLLOG_URI, false, callLogObserver);
		reload();
	}

	final void reload() {
		// swapCursor hands back the previous cursor without closing it, so each reload closes it
		// here.
		Cursor old = adapter.swapCursor(ContactDatabase.getInstance(this).getCallLog());
		if (old != null) {
			old.close();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor c = (Cursor) parent.getItemAtPosition(position);
		String number = c.getString(c.getColumnIndex("number"));
		ContactDatabase db = ContactDatabase.getInstance(this);
		// lookup is null when the number belongs to no contact; the null is passed on as the
		// extra.
		PhoneLookupResult lookup = db.lookup(number);
		Intent intent = new Intent(this, CallLogDetailsActivity.class);
		intent.putExtra("number", number);
		intent.putExtra("lookup", lookup);
		intent.putParcelableArrayListExtra("data", db.getCallHistory(number));
		// Sends a value from 0 to 9: position 23 gives 3.
		intent.putExtra("Random number", position % 10);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Unregistering before the final swap keeps a late change from loading a new cursor that
		// nothing would close.
		getContentResolver().unregisterContentObserver(callLogObserver);
		Cursor old = adapter.swapCursor(null);
		if (old != null) {
			old.close();
		}
		super.onDestroy();
	}
}
