/*
 * Builds its layout in code, with a compose button above a list, and fills the list from the
 * messages table through a cursor adapter. A content observer on the messages URI calls reload
 * whenever the table reports a change, so the list follows new and sent SMS without polling. Both
 * the button and a row tap lead to compose, which shows a dialog and, on OK, hands the number and
 * text on in a local broadcast instead of sending anything itself. onDestroy removes the observer
 * and closes the last cursor.
 */
package com.elvalio.itelmobiledialer.sms.back;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.databaseentry.ContactDatabase;
import com.draronia.zipt.R;

/**
 * The SMS sent and received through the switch, newest first, and a composer that sends an SMS
 * through the service ("sendsms" with "to1" and "compose"). A tap answers that number; the extra
 * "number" opens the composer for it.
 */
public class SMSHistoryFragmentActivity extends FragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private SimpleCursorAdapter adapter;
	/**
	 * The Handler is made when the activity is constructed, on the main thread, so onChange and
	 * therefore reload run there and may touch the adapter.
	 */
	private final ContentObserver messageObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			reload();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button compose = new Button(this);
		compose.setText(R.string.menu_sms);
		compose.setOnClickListener(this);
		layout.addView(compose, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ListView list = new ListView(this);
		// Starts with no cursor and flag 0, so the adapter never requeries by itself and reload
		// supplies every cursor; the query must keep the _id column, which cursor adapters
		// require.
		adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
				new String[]{"number", "messagecontent"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		// Height 0 with weight 1 lets the list take all the space left under the button.
		layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(layout);
		// Registered with notifyForDescendants false, so only changes reported for MESSAGES_URI
		// itself trigger a reload.
		getContentResolver().registerContentObserver(ContactDatabase.MESSAGES_URI, false, messageObserver);
		reload();
		// opened for one number ("startsms"): straight to the composer
		if (getIntent().hasExtra("number")) {
			compose(getIntent().getStringExtra("number"));
		}
	}

	/**
	 * Shows only rows whose messagetype is SMS_OUT or SMS_IN, newest date first. swapCursor hands
	 * back the cursor it replaces without closing it, so closing it here keeps each reload from
	 * leaking one cursor.
	 */
	final void reload() {
		Cursor cursor = ContactDatabase.getInstance(this).dbHelper.getReadableDatabase().rawQuery(
				"SELECT _id, number, messagecontent, date FROM messages WHERE messagetype IN (?, ?) ORDER BY date DESC",
				new String[]{String.valueOf(ContactDatabase.SMS_OUT), String.valueOf(ContactDatabase.SMS_IN)});
		Cursor old = adapter.swapCursor(cursor);
		if (old != null) {
			old.close();
		}
	}

	@Override
	public void onClick(View v) {
		compose(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition returns the adapter's cursor already moved to the tapped row.
		Cursor c = (Cursor) parent.getItemAtPosition(position);
		compose(c.getString(c.getColumnIndex("number")));
	}

	private void compose(String number) {
		LinearLayout fields = new LinearLayout(this);
		fields.setOrientation(LinearLayout.VERTICAL);
		final EditText numberField = new EditText(this);
		numberField.setInputType(InputType.TYPE_CLASS_PHONE);
		numberField.setHint(R.string.enter_number_content);
		if (number != null) {
			numberField.setText(number);
		}
		final EditText textField = new EditText(this);
		fields.addView(numberField);
		fields.addView(textField);
		new AlertDialog.Builder(this).setIcon(R.mipmap.icon).setTitle(R.string.menu_sms).setView(fields)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String to = numberField.getText().toString().trim();
						String text = textField.getText().toString();
						// OK closes the dialog either way; with a blank number or empty text
						// nothing is broadcast and the typed text is lost. The number is trimmed,
						// the text is not.
						if (to.length() == 0 || text.length() == 0) {
							return;
						}
						// The extras form the send request: "sendsms" as a marker, "to1" as a
						// one-element recipient array and "compose" as the body;
						// LocalBroadcastManager delivers it only to receivers in this process.
						Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
						intent.putExtra("sendsms", "");
						intent.putExtra("to1", new String[]{to});
						intent.putExtra("compose", text);
						LocalBroadcastManager.getInstance(SMSHistoryFragmentActivity.this).sendBroadcast(intent);
					}
				}).setNegativeButton(android.R.string.cancel, null).create().show();
	}

	@Override
	protected void onDestroy() {
		// Unregisters first so no late change reloads into a closing screen, then swaps in null to
		// get and close the last cursor.
		getContentResolver().unregisterContentObserver(messageObserver);
		Cursor old = adapter.swapCursor(null);
		if (old != null) {
			old.close();
		}
		super.onDestroy();
	}
}
