/*
 * Runs a group chat screen, either for an existing group id or for a group name and members that
 * do not exist yet. Without an id, onCreateView disables the input and broadcasts a creation
 * request. A receiver registered on the message action then takes the first "groupcreated" id,
 * stores it in the field and the arguments, enables the input and restarts the loader. Outgoing
 * text is broadcast with the group id, and a loader over the dialer database shows the group's
 * messages. The emoticon panel and the keyboard alternate through ResultReceiver callbacks that
 * set emoticonPanelVisible, keyboardVisible, the panel's visibility and the toggle icon.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.databaseentry.ContactDatabase;
import com.draronia.zipt.R;

import java.util.ArrayList;

/**
 * The group chat, for an existing group or for one to be created. A new group is asked of the
 * service ("creategroup"); its id comes back on the message action as "groupcreated".
 */
public class MessageFragmentGroup extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * In the group chat an emoticon is appended to the input as text, not sent as an attachment.
	 */
	private static final String[] EMOTICONS = {":)", ":(", ";)", ":D", ":P", ":O", ":*", "<3"};

	/**
	 * True only after the show receiver runs, and false again after either of the hide receivers
	 * runs.
	 */
	boolean emoticonPanelVisible = false;
	View emoticonPanel;
	ImageButton emoticonToggleButton;
	/**
	 * Set to true in showKeyboard before the keyboard is asked for, and to false when the emoticon
	 * panel is shown.
	 */
	boolean keyboardVisible = false;
	/**
	 * Stays null until the group exists; the send button and the loader query both check it.
	 */
	private String groupId;
	private String groupName;
	private EditText messageInput;
	private TextView nameText;
	private ListView messageList;
	private SimpleCursorAdapter messageAdapter;
	private Handler handler;

	/**
	 * Registered in onCreateView and unregistered in onDestroyView, so it only acts while the view
	 * exists.
	 */
	private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the first "groupcreated" is taken while the id is still null; later ones are
			// ignored.
			if (groupId == null && intent.hasExtra("groupcreated")) {
				groupId = intent.getStringExtra("groupcreated");
				// Writing the id into the arguments lets a re-created fragment read it in
				// onCreateView and open the existing group instead of asking for a new one.
				getArguments().putString("group_id", groupId);
				messageInput.setEnabled(true);
				// restartLoader, not initLoader, so the query runs again with the real id instead
				// of "-".
				getLoaderManager().restartLoader(0, null, MessageFragmentGroup.this);
			}
		}
	};

	/**
	 * Opens an existing group; onCreateView reads "group_id" back.
	 */
	static MessageFragmentGroup newInstance(String groupId) {
		MessageFragmentGroup fragment = new MessageFragmentGroup();
		Bundle args = new Bundle();
		args.putString("group_id", groupId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Leaves "group_id" unset, which makes onCreateView take the creation path.
	 */
	static MessageFragmentGroup newInstance(String groupName, ArrayList<String> memberNumbers) {
		MessageFragmentGroup fragment = new MessageFragmentGroup();
		Bundle args = new Bundle();
		args.putString("groupname", groupName);
		args.putStringArrayList("selectednumbers", memberNumbers);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		handler = new Handler();
		// A null id selects the creation branch below.
		groupId = getArguments().getString("group_id");
		View root = inflater.inflate(R.layout.ims_message_group, container, false);
		root.findViewById(R.id.imageViewMenu).setVisibility(View.GONE);
		root.findViewById(R.id.include_options_layout).setVisibility(View.GONE);
		// A group has no call button.
		root.findViewById(R.id.button_phone).setVisibility(View.GONE);
		nameText = (TextView) root.findViewById(R.id.name);
		messageInput = (EditText) root.findViewById(R.id.message_out);
		messageList = (ListView) root.findViewById(R.id.message_list);
		messageAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
				new String[]{"messagecontent", "number"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
		messageList.setAdapter(messageAdapter);

		if (groupId != null) {
			// An existing group's name is read from the database, not from the arguments.
			groupName = ContactDatabase.getInstance(getActivity()).getGroupName(groupId);
		} else {
			groupName = getArguments().getString("groupname");
			// The members are joined with ";" for the request, so ["111", "222"] becomes
			// "111;222", sent together with the name.
			ArrayList<String> members = getArguments().getStringArrayList("selectednumbers");
			// The input stays disabled until the receiver gets the new id.
			messageInput.setEnabled(false);
			Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
			intent.putExtra("creategroup", new String[]{TextUtils.join(";", members), groupName});
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		}
		nameText.setText(groupName);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(messageReceiver,
				new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));

		root.findViewById(R.id.button_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = messageInput.getText().toString();
				// With no id yet, tapping send does nothing and the text stays in the input.
				if (groupId != null && text.trim().length() != 0) {
					Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
					// Sends the group id unchanged, with no number formatting, as a two-element
					// array under "outgoinggroupmessage".
					intent.putExtra("outgoinggroupmessage", new String[]{groupId, text});
					LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
					messageInput.setText("");
				}
			}
		});

		GridView panel = (GridView) root.findViewById(R.id.emo_pad);
		panel.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, EMOTICONS));
		panel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes EMOTICONS directly, and the text is appended at the end of
				// the input, not at the cursor.
				messageInput.append(EMOTICONS[position]);
			}
		});
		emoticonPanel = panel;
		emoticonPanel.setVisibility(View.GONE);
		emoticonToggleButton = (ImageButton) root.findViewById(R.id.button_emoticon);
		// The initial icon matches emoticonPanelVisible being false.
		emoticonToggleButton.setImageResource(R.drawable.ic_emoticon_normal);

		// the input was touched while the panel was open: back to the keyboard
		messageInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (emoticonPanelVisible) {
					// Unlike the one-to-one chat, the panel here stays visible until the
					// keyboard's result arrives.
					showKeyboard(new ResultReceiver(handler) {
						@Override
						protected void onReceiveResult(int resultCode, Bundle resultData) {
							// Ignores resultCode and resultData; any result hides the emoticon panel and restores the
							// emoticon icon on the toggle.
							emoticonPanelVisible = false;
							emoticonPanel.setVisibility(View.GONE);
							emoticonToggleButton.setImageResource(R.drawable.ic_emoticon_normal);
						}
					});
				}
			}
		});
		emoticonToggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (emoticonPanelVisible) {
					showKeyboard(new ResultReceiver(handler) {
						@Override
						protected void onReceiveResult(int resultCode, Bundle resultData) {
							// Runs on the handler's thread whatever the result, and leaves the panel hidden.
							emoticonPanelVisible = false;
							emoticonPanel.setVisibility(View.GONE);
							emoticonToggleButton.setImageResource(R.drawable.ic_emoticon_normal);
						}
					});
				} else {
					ResultReceiver panelShown = new ResultReceiver(handler) {
						@Override
						protected void onReceiveResult(int resultCode, Bundle resultData) {
							// Shows the panel and marks the keyboard hidden, so both flags never claim
							// visibility together.
							emoticonPanelVisible = true;
							emoticonPanel.setVisibility(View.VISIBLE);
							// The toggle now shows the text icon, since tapping it again returns to typing.
							emoticonToggleButton.setImageResource(R.drawable.ic_text_normal);
							keyboardVisible = false;
						}
					};
					// The panel opens only after the keyboard is down, so the two never share the
					// screen.
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					// without a keyboard up no result comes, so the panel opens at once
					if (!imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0, panelShown)) {
						// send through the handler posts the callback, so it runs after this click
						// handler returns.
						panelShown.send(0, null);
					}
				}
			}
		});

		getLoaderManager().initLoader(0, null, this);
		return root;
	}

	/**
	 * Focus comes first so showSoftInput targets the input; a false return fires the receiver
	 * directly, so the panel state still changes.
	 */
	private void showKeyboard(ResultReceiver receiver) {
		messageInput.requestFocus();
		keyboardVisible = true;
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (!imm.showSoftInput(messageInput, 0, receiver)) {
			receiver.send(0, null);
		}
	}

	@Override
	public void onDestroyView() {
		// Matches the registration in onCreateView, so the receiver never touches a destroyed view
		// or restarts its loader.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messageReceiver);
		super.onDestroyView();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// the messages table is read straight from the dialer database; the loader reloads when
		// MESSAGES_URI is notified
		// "-" matches no group while the new one is being created
		return new CursorLoader(getActivity()) {
			// made here on the main thread: its Handler cannot be made on the loader's thread
			private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

			@Override
			public Cursor loadInBackground() {
				// Queries by group with no number; while groupId is null the "-" value keeps the
				// list empty until the id arrives.
				Cursor cursor = ContactDatabase.getInstance(getContext()).getMessages(null, groupId == null ? "-" : groupId);
				// The observer forces a reload when this cursor changes, and the notification URI
				// links that to MESSAGES_URI.
				cursor.registerContentObserver(observer);
				cursor.setNotificationUri(getContext().getContentResolver(), ContactDatabase.MESSAGES_URI);
				return cursor;
			}
		};
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The old cursor is not closed here; the loader closes cursors it has replaced.
		messageAdapter.swapCursor(data);
		if (data != null && data.getCount() > 0) {
			// Scrolls to the newest message, so 7 rows select position 6.
			messageList.setSelection(data.getCount() - 1);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the cursor.
		messageAdapter.swapCursor(null);
	}
}
