/*
 * Runs the one-to-one chat screen. onCreateView reads the number from the arguments and builds the
 * header, the message list, the input and the attachment panel. It then starts a loader that
 * queries the dialer database for this number's messages and queries again whenever the messages
 * change. Outgoing text and files are not stored here: they are broadcast locally on the dialer
 * GUI action as an array of number and payload. The panel and the soft keyboard take turns on
 * screen; isPanelOpen and the toggle icon change only inside ResultReceiver callbacks, which run
 * after the input method acts or at once when it reports nothing to do.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.Intent;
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
import com.elvalio.itelmobiledialer.ims.stickers.StickerPurchaseActivity;
import com.elvalio.itelmobiledialer.util.ContactDataHelper;
import com.draronia.zipt.R;

import java.util.ArrayList;

/**
 * The one-to-one chat: the conversation with one number, the input, and the attachment panel
 * (emoticons and the sticker store) that takes the keyboard's place.
 */
public class MessageFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * A tap on the grid sends the string at the tapped position; the sticker store entry is added
	 * after these strings, at position 8.
	 */
	private static final String[] PANEL_ITEMS = {":)", ":(", ";)", ":D", ":P", ":O", ":*", "<3"};

	EditText messageInput;
	View attachmentPanel;
	AttachmentPanelHolder attachmentHolder = new AttachmentPanelHolder();
	/**
	 * Set to true only in the receiver that shows the panel and back to false only in the
	 * receivers that close it; both click handlers branch on it.
	 */
	boolean isPanelOpen = false;
	ArrayList<String> selectedNumbers;
	private String phoneNumber;
	private int randomColor;
	private ImageButton toggleButton;
	private ListView messageList;
	private SimpleCursorAdapter messageAdapter;
	/**
	 * Created in onCreateView on the main thread; every ResultReceiver here is built with it, so
	 * each onReceiveResult runs on that thread and may touch views.
	 */
	private Handler handler;

	/**
	 * The number and colour go into the arguments under "number" and "random_color", so they
	 * survive re-creation of the fragment.
	 */
	public static MessageFragment newInstance(String phoneNumber, int randomColor) {
		MessageFragment fragment = new MessageFragment();
		Bundle args = new Bundle();
		args.putString("number", phoneNumber);
		args.putInt("random_color", randomColor);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Static helper that works only after onCreateView, because toggleButton is assigned there.
	 */
	static void setToggleIcon(MessageFragment fragment, int drawableRes) {
		fragment.toggleButton.setImageResource(drawableRes);
	}

	/**
	 * Keeps the newest message in sight above the panel.
	 */
	static void onPanelShown(MessageFragment fragment) {
		// The adapter is null before onCreateView, and an empty list would make the selection -1;
		// with 5 messages, row 4 is selected.
		if (fragment.messageAdapter != null && fragment.messageAdapter.getCount() > 0) {
			fragment.messageList.setSelection(fragment.messageAdapter.getCount() - 1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The arguments come from newInstance; without them getString would be called on null.
		phoneNumber = getArguments().getString("number");
		randomColor = getArguments().getInt("random_color", 0);
		handler = new Handler();
		View root = inflater.inflate(R.layout.ims_message, container, false);
		root.findViewById(R.id.imageViewMenu).setVisibility(View.GONE);
		root.findViewById(R.id.include_options_layout).setVisibility(View.GONE);
		// When there is no contact name (null), the number is shown as the name.
		String name = ContactDataHelper.getContactName(getActivity(), phoneNumber);
		((TextView) root.findViewById(R.id.name)).setText(name == null ? phoneNumber : name);
		((TextView) root.findViewById(R.id.number)).setText(phoneNumber);

		messageList = (ListView) root.findViewById(R.id.message_list);
		// Starts with no cursor, which onLoadFinished later supplies; the cursor must have
		// "messagecontent" and "number" columns, shown in text1 and text2.
		messageAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
				new String[]{"messagecontent", "number"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
		messageList.setAdapter(messageAdapter);

		messageInput = (EditText) root.findViewById(R.id.message_out);
		messageInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the input was touched while the panel was open: back to the keyboard
				if (isPanelOpen) {
					// The panel is hidden before the keyboard's result arrives; the flag and the
					// icon wait for the receiver.
					attachmentPanel.setVisibility(View.GONE);
					showKeyboard(new ResultReceiver(handler) {
						/**
						 * When a result arrives, marks the panel closed and restores the emoticon icon. The result code
						 * and bundle are ignored.
						 */
						@Override
						protected void onReceiveResult(int i, Bundle bundle) {
							isPanelOpen = false;
							MessageFragment.setToggleIcon(MessageFragment.this, R.drawable.ims_emoticon_selector);
						}
					});
				}
			}
		});
		root.findViewById(R.id.button_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = messageInput.getText().toString();
				// Whitespace-only input is neither sent nor cleared; any other input is sent
				// untrimmed and then cleared.
				if (text.trim().length() != 0) {
					sendMessage(text);
					messageInput.setText("");
				}
			}
		});

		GridView panel = (GridView) root.findViewById(R.id.emo_pad);
		ArrayList<String> items = new ArrayList<String>();
		for (String item : PANEL_ITEMS) {
			items.add(item);
		}
		// This entry sits at position PANEL_ITEMS.length, which is 8, and onItemClick uses that
		// position to tell it apart from the emoticons.
		items.add(getString(R.string.menu_stickers));
		panel.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items));
		panel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 3 sends ":D" to the host as index 0 (emoji), and position 8 opens the
				// sticker store; the cast throws ClassCastException if the host activity does not
				// implement AttachmentSelectListener.
				if (position < PANEL_ITEMS.length) {
					((AttachmentSelectListener) getActivity()).onAttachmentSelected(0, PANEL_ITEMS[position]);
				} else {
					startActivity(new Intent(getActivity(), StickerPurchaseActivity.class));
				}
			}
		});
		attachmentPanel = panel;
		attachmentPanel.setVisibility(View.GONE);

		toggleButton = (ImageButton) root.findViewById(R.id.button_emoticon);
		// The icon starts as the emoticon icon, matching isPanelOpen being false.
		setToggleIcon(this, R.drawable.ims_emoticon_selector);
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPanelOpen) {
					// When closing, the keyboard comes up first; the panel is hidden only once the
					// receiver fires.
					ResultReceiver panelClosed = new ResultReceiver(handler) {
						/**
						 * Closes the attachment panel and restores the emoticon icon; the result code and bundle are
						 * ignored.
						 */
						@Override
						protected void onReceiveResult(int i, Bundle bundle) {
							isPanelOpen = false;
							attachmentPanel.setVisibility(View.GONE);
							MessageFragment.setToggleIcon(MessageFragment.this, R.drawable.ims_emoticon_selector);
						}
					};
					showKeyboard(panelClosed);
				} else {
					ResultReceiver panelOpened = new ResultReceiver(handler) {
						/**
						 * Opens the attachment panel, switches to the text icon, then calls onPanelShown.
						 */
						@Override
						protected void onReceiveResult(int i, Bundle bundle) {
							isPanelOpen = true;
							attachmentPanel.setVisibility(View.VISIBLE);
							MessageFragment.setToggleIcon(MessageFragment.this, R.drawable.ims_text_selector);
							MessageFragment.onPanelShown(MessageFragment.this);
						}
					};
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					// without a keyboard up no result comes, so the panel opens at once
					if (!imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0, panelOpened)) {
						// send on a receiver built with a Handler posts to that handler, so the
						// panel opens on a later pass of the main loop rather than inside this
						// call.
						panelOpened.send(0, null);
					}
				}
			}
		});

		// Loader id 0; initLoader reuses an existing loader when the view is re-created instead of
		// querying again.
		getLoaderManager().initLoader(0, null, this);
		return root;
	}

	/**
	 * Focus is requested first so the soft input targets the input field; when showSoftInput
	 * returns false the receiver is fired directly, so the caller's state change still happens.
	 */
	private void showKeyboard(ResultReceiver receiver) {
		messageInput.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (!imm.showSoftInput(messageInput, 0, receiver)) {
			receiver.send(0, null);
		}
	}

	/**
	 * The number is normalized by formatNumber and sent with the text as a two-element array under
	 * "outgoingmessage" on the dialer GUI action; whatever listens on that action does the actual
	 * sending.
	 */
	void sendMessage(String text) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("outgoingmessage", new String[]{ContactDatabase.getInstance(getActivity()).formatNumber(phoneNumber), text});
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	/**
	 * Files go to the service, which uploads them and sends the link.
	 */
	void sendFile(String filePath) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		// Uses the same array shape as sendMessage, with the file path in place of the text, under
		// "outgoingfile".
		intent.putExtra("outgoingfile", new String[]{ContactDatabase.getInstance(getActivity()).formatNumber(phoneNumber), filePath});
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// the messages table is read straight from the dialer database; the loader reloads when
		// MESSAGES_URI is notified
		return new CursorLoader(getActivity()) {
			// made here on the main thread: its Handler cannot be made on the loader's thread
			private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

			@Override
			public Cursor loadInBackground() {
				// Queries by number with no group id; this runs on the loader's background thread.
				Cursor cursor = ContactDatabase.getInstance(getContext()).getMessages(phoneNumber, null);
				// The observer forces a reload when this cursor reports a change, and
				// setNotificationUri makes a notification on MESSAGES_URI report one.
				cursor.registerContentObserver(observer);
				cursor.setNotificationUri(getContext().getContentResolver(), ContactDatabase.MESSAGES_URI);
				return cursor;
			}
		};
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor does not close the old cursor; the loader closes cursors it has replaced.
		messageAdapter.swapCursor(data);
		if (data != null && data.getCount() > 0) {
			// Scrolls to the newest row, so with 12 rows position 11 is selected.
			messageList.setSelection(data.getCount() - 1);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the cursor.
		messageAdapter.swapCursor(null);
	}
}
