/*
 * Runs one chat screen, either with a single peer or with a group. It shows stored messages
 * through a cursor loader and message adapter, and sends text and group commands as local
 * broadcasts on the dialer GUI action. The static helper methods take the activity as an argument
 * so that listener and runnable classes can drive it. The static fields (peer number, group id,
 * sending flag, visibility) hold state that other classes can read and set. onLoadFinished uses
 * the request counters and count fields to decide whether the list scrolls to the end, to the
 * newest rows or to the top.
 */
package com.elvalio.itelmobiledialer.ims.back;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.databaseentry.ContactDatabase;
import com.elvalio.itelmobiledialer.dialer.back.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import com.elvalio.itelmobiledialer.ims.GroupDialogFragment;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ActivityHelper;
import com.elvalio.itelmobiledialer.util.ContactDataHelper;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.itelmobiledialer.util.EmoticonResources;
import com.elvalio.itelmobiledialer.util.PhoneNumberNormalizer;
import com.draronia.zipt.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Gets message cursors through its LoaderCallbacks methods, and hears the emoticon popup closing
 * through onDismiss, where a pending contact pick is started.
 */
public class SendMessageActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks, PopupWindow.OnDismissListener {
	
	MessageAdapter messageAdapter;
	public static Long pendingId;
	/**
	 * A null group id means a one-to-one chat: sendMessage then sends to peerNumber instead of the
	 * group.
	 */
	public static String groupId;
	String groupName;
	/**
	 * Set by sendMessage and cleared at the end of every non-null load, so only the first load
	 * after a send scrolls to the end.
	 */
	public static boolean sendingMessage = false;
	private Handler handler = null;
	/**
	 * True only between onResume and onPause.
	 */
	public static boolean isVisible = false;
	/**
	 * Static, so it survives this instance; onDestroy resets it to an empty string.
	 */
	public static String peerNumber = "";
	public static boolean isGroup = false;
	
	/**
	 * Its value is forwarded as the "compose" extra when a picked contact opens a chat.
	 */
	public static String composeText = "";
	
	/**
	 * Cursor count recorded when the list last scrolled; onLoadFinished compares loadedCount with
	 * it to detect new rows.
	 */
	private int lastCount = 0;
	HashSet<String> seenIds;

	View optionsLayout;
	ImageView menuButton;
	Rect popupBounds, popupClipBounds;
	int popupXOffset, popupYOffset;
	int popupMargin, popupExtraOffset;
	public EmoticonPopup emoticonPopup;
	ContactDatabase contactDb;
	
	private final int pageSize = 50;
	public static String pendingAction = "";
	/**
	 * When set, closing the emoticon popup opens the system contact picker instead of doing
	 * nothing.
	 */
	public static boolean pickContactPending = false;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only hears message broadcasts
	 * while this instance exists.
	 */
	private BroadcastReceiver statusReceiver = new MessageStatusReceiver(this);

	/**
	 * Makes the menu button and the message sending area visible again.
	 */
	static void showSendingLayout(SendMessageActivity activity) {
		activity.menuButton.setVisibility(View.VISIBLE);
		activity.findViewById(R.id.message_sending_layout).setVisibility(View.VISIBLE);
	}

	/**
	 * Sends the rename to the dialer first, then updates the stored name and the title; it uses
	 * the static groupId, so it applies to the current group chat.
	 */
	static void changeGroupName(SendMessageActivity activity, String name) {
		activity.broadcastPair("changegroupname", groupId, name);
		activity.groupName = name;
		activity.nameText.setText(name);
	}

	/**
	 * The intent carries one string extra whose key is the command; LocalBroadcastManager only
	 * reaches receivers in this process.
	 */
	static void sendDialerCommand(SendMessageActivity activity, String key, String value) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}

	/**
	 * Any dialog already tagged "dialog" is removed in the same transaction, so at most one stays
	 * on screen; the back stack entry lets Back close it.
	 */
	static void showGroupDialog(SendMessageActivity activity, String[] numbers) {
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		Fragment previous = activity.getSupportFragmentManager().findFragmentByTag("dialog");
		if (previous != null) {
			transaction.remove(previous);
		}
		transaction.addToBackStack(null);
		GroupDialogFragment.newInstance(numbers, activity.groupName, groupId).show(transaction, "dialog");
	}

	static void createGroup(SendMessageActivity activity, String[] numbers, String name) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		// Member numbers are joined with ";" into the first array element, and the group name goes
		// in the second.
		intent.putExtra("creategroup", new String[] { PhoneNumberNormalizer.join(";", numbers), name });
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}

	/**
	 * Sends the typed text to the peer or the group, provided the dialer is registered.
	 */
	static void sendMessage(SendMessageActivity activity) {
		// The text is read before the pad is hidden and the field is cleared, so the sent message
		// is exactly what was typed.
		String msg = activity.messageInput.getText().toString();
		activity.findViewById(R.id.emo_pad).setVisibility(View.GONE);
		if (SIPProvider.registered) {
			if (!activity.messageInput.getText().toString().equals("")) {
				// Marks the send so the reload that follows scrolls to the end of the list.
				sendingMessage = true;
				if (groupId == null) {
					// The peer number is formatted again through the contact database before it is
					// sent.
					activity.broadcastPair("outgoingmessage", activity.contactDb.formatNumber(peerNumber), msg);
				} else {
					activity.broadcastPair("outgoinggroupmessage", groupId, msg);
				}
				// The input is only cleared after a broadcast; when not registered, the text stays
				// so it can be resent.
				activity.messageInput.setText("");
			}
		} else {
			Toast.makeText(activity, R.string.dialer_not_registered, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Lets a listener flag that the next load was asked for by the user; it always returns true.
	 */
	static boolean markLoadRequested(SendMessageActivity activity) {
		activity.loadRequested = true;
		return true;
	}
	
	@Override
	public void onLoadFinished(Loader l, Object data) {
		Cursor cursor = (Cursor) data;
		if (cursor != null) {
			messageAdapter.swapCursor(cursor);

			// With loadedCount 30 and pageSize 50, visibleCount becomes 30 and hasMore true; with
			// 120, visibleCount becomes 50 and hasMore false.
			if(loadedCount < pageSize){
				visibleCount = loadedCount;
				hasMore = true;
			}else{
				visibleCount = pageSize;
				hasMore = false;
			}
			
			Log.d("Position", "" + visibleCount);
			
			// Scrolling only happens for loads flagged through markLoadRequested.
			if (loadRequested) {
				
				if (sendingMessage) {
					messageList.post(new ScrollToEndRunnable(this));
					lastCount = cursor.getCount();
				}else{
					// A new request id with a changed count means rows arrived, so the list jumps
					// to the newest; a new id with the same count scrolls to the top instead.
					if (requestId != previousRequestId && loadedCount != lastCount) {
						messageList.post(new ScrollToNewestRunnable(this));
						lastCount = cursor.getCount();
					} else if(requestId != previousRequestId && loadedCount == lastCount){
						hasMore = true;
						messageList.post(new ScrollToTopRunnable(this));
					}else if(requestId == previousRequestId && loadedCount == previousRequestId){
						hasMore = true;						
					}
				}
			}
			
			// Reset on every non-null load, so a later load that is not tied to a send does not
			// scroll to the end.
			sendingMessage = false;
			// Remembered so the next load can tell whether requestId has changed since this one.
			previousRequestId = requestId;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ims_message);

		// The keyboard stays closed until the user taps the input.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		handler = new Handler();
		
		contactDb = ContactDatabase.getInstance(this);
		groupId = getIntent().getStringExtra("groupid");
		groupName = getIntent().getStringExtra("groupname");
		// A missing or empty group name falls back to "Group".
		if (groupName == null || groupName.length() == 0) {
			groupName = "Group";
		}
		peerNumber = getIntent().getStringExtra("number");
		peerNumber = contactDb.formatNumber(peerNumber);
		boolean shouldCreateGroup = getIntent().getBooleanExtra("create_group", false);

		// The dp values are turned into pixels for this screen; at density 2 the offsets become
		// -80 and -380 and the margin 10.
		popupXOffset = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		popupYOffset = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190, getResources().getDisplayMetrics());
		popupMargin = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));

		
		emoticonPopup = new EmoticonPopup(this);
		emoticonPopup.setOnDismissListener(this);
		
		displayNames = new HashMap<String, String>();
		
		// The raw "number" extra is read again; its absence is what selects group mode, with the
		// members taken from "selectednumbers" and each one formatted.
		peerNumber = getIntent().getStringExtra("number");
		if (peerNumber == null) {
			String selnum[] = getIntent().getStringArrayExtra("selectednumbers");
			if (selnum != null) {
				isGroup = true;
				groupMembers = new String[selnum.length];

				Log.d("MobileDialer", "Group members ");
				for (int i = 0; i < selnum.length; ++i) {
					groupMembers[i] = contactDb.formatNumber(selnum[i]);
					Log.d("MobileDialer", "" + groupMembers[i]);
				}
			}
		} else {
			isGroup = false;
			peerNumber = contactDb.formatNumber(peerNumber);
		}
		
		showOptionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);
		showOptionsLayout.setVisibility(View.GONE);
		findViewById(R.id.emo_pad).setVisibility(View.GONE);

		messageInput = (EditText) findViewById(R.id.message_out);
		messageInput.setOnEditorActionListener(new EditorActionListener(this));
		messageList = (android.widget.ListView) findViewById(R.id.message_list);
		messageList.requestFocus();

		messageAdapter = new MessageAdapter(this);
		messageList.setAdapter(messageAdapter);
		
		// Loader id 0 leads to onCreateLoader, and its cursor arrives in onLoadFinished.
		getSupportLoaderManager().initLoader(0, null, this);
		
		sendButton = (ImageButton) findViewById(R.id.button_send);
		sendButton.setOnClickListener(new SendClickListener(this));
		
		emoPad = (GridView) findViewById(R.id.emo_pad);
		 final Display display = getWindowManager().getDefaultDisplay();
		 int width = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
	            //Display#getSize(Point) is supported only in API 13+
	            final Point size = new Point();
	            display.getSize(size);
	            width = size.x;
	        } else {
	            //These methods are deprecated in API 13
	            width = display.getWidth();
	           
	        }
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		
		// Each emoticon column is 50dp wide: a 720px wide screen at density 2 gives 720 / 100 =
		// 7.2, which is cut to 7 columns.
		int columnNum = (int)((float)width / (metrics.density*50.0F));
		emoPad.setNumColumns(columnNum);
				
		EmoticonAdapter adapter = new EmoticonAdapter(this, EmoticonResources.emoticons);
		emoPad.setAdapter(adapter);
		
		emoticonButton = (ImageButton) findViewById(R.id.button_emoticon);
		emoticonButton.setOnClickListener(new EmoticonButtonListener(this));

		presenceIcon = (ImageView) findViewById(R.id.state);
		nameText = (TextView) findViewById(R.id.name);
		numberText = (TextView) findViewById(R.id.number);
		
		if (isGroup) {
			presenceIcon.setVisibility(View.GONE);
		}

		// The icon first follows the contact state; the presence code read below then overrides it
		// for codes 1 to 4, and any other code keeps this icon.
		if(contactDb.getContactState(peerNumber) == 1){
			presenceIcon.setImageResource(android.R.drawable.presence_online);
		}else{
			presenceIcon.setImageResource(android.R.drawable.presence_offline);
		}
		
		if (!isGroup) {
			String peerName = ContactDataHelper.getContactName(this, peerNumber);
			if (peerName != null && !peerName.equals("")) {
				nameText.setText(peerName);
				numberText.setText(peerNumber);
				// displayNames maps the peer number to the name shown, falling back to the number
				// itself.
				displayNames.put(peerNumber, peerName);
			} else {
				nameText.setText(peerNumber);
				numberText.setText(R.string.unknown);
				displayNames.put(peerNumber, peerNumber);
			}
			
			
		} else {
			updateParticipants();
			
			// With no group id yet the group does not exist, so input is disabled until it is
			// created.
			if (groupId == null) {
				nameText.setText(groupName);
				messageInput.setEnabled(false);
				messageInput.setHint("Please wait...");
			} else {
				groupName = ContactDatabase.getInstance(this).getGroupName(groupId);
				nameText.setText(groupName);
			}
		}
		
		int ps = contactDb.getPresence(peerNumber);
		if(ps == 1) {
			presenceIcon.setImageResource(android.R.drawable.presence_online);
		}else if(ps == 4) {
			presenceIcon.setImageResource(android.R.drawable.presence_offline);
		}else if(ps == 2) {
			presenceIcon.setImageResource(android.R.drawable.presence_busy);
		}else if(ps == 3) {
			presenceIcon.setImageResource(android.R.drawable.presence_away);
		}

		contactInfoBar = (LinearLayout) findViewById(R.id.contact_info_bar);
		contactInfoBar.setOnClickListener(new ContactInfoClickListener(this));

		menuButton = (ImageView) findViewById(R.id.imageViewMenu);
		
		menuButton.setOnClickListener(new MenuClickListener(this));
		
		optionsLayout = findViewById(R.id.include_options_layout);
		
		TextView addPeople = (TextView) findViewById(R.id.textViewAddPeople);
		TextView leaveChat = (TextView) findViewById(R.id.textViewLeaveChat);
		TextView removePeople = (TextView) findViewById(R.id.textViewRemovePeople);
		TextView changeGroupName = (TextView) findViewById(R.id.textViewChangeGroupName);
		if(!isGroup){
			leaveChat.setVisibility(View.GONE);
			removePeople.setVisibility(View.GONE);
			changeGroupName.setVisibility(View.GONE);
		}
		
		// Permissions are read only for an existing group; otherwise both keep their default of
		// true.
		if(groupId != null){
			canRemoveMembers = ContactDatabase.getInstance(this).getRemovePermission(groupId) == 1;
			canSendMessages = ContactDatabase.getInstance(this).getSendPermission(groupId) == 1;
		}
		// Without send permission the menu and sending area are hidden; showSendingLayout shows
		// them again.
		if(canSendMessages == false){
			menuButton.setVisibility(View.GONE);
			findViewById(R.id.message_sending_layout).setVisibility(View.GONE);
		}
		if(canRemoveMembers == false){
			removePeople.setVisibility(View.GONE);
		}

		optionsLayout = findViewById(R.id.include_options_layout);
		addPeople.setOnClickListener(new AddPeopleClickListener(this));
		removePeople.setOnClickListener(new RemovePeopleClickListener(this));
		leaveChat.setOnClickListener(new LeaveChatClickListener(this));
		changeGroupName.setOnClickListener(new ChangeGroupNameClickListener(this));

		// A "compose" extra pre-fills the input, for example the draft carried over from a picked
		// contact.
		if (getIntent().hasExtra("compose")) {
			composeDraft = getIntent().getStringExtra("compose");
			messageInput.setText(composeDraft);
		}

		LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));
		// The receiver registered just above matches this action, so it receives this broadcast
		// too.
		Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
		intent.putExtra("changestatus", true);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		
		// Both icon updates go through the handler and run in this order after onCreate returns.
		postActiveIcon(ITelMobileDialerGUI.active);
		postActiveIcon(SIPProvider.registered);
		
		screenLayout = PhoneNumberNormalizer.getScreenLayout(this);

		// The group is created 100 ms later through the handler, after the screen has been set up.
		if (shouldCreateGroup) {
			Runnable r = new CreateGroupRunnable(this);
			handler.postDelayed(r, 100);
		}

		seenIds = new HashSet<String>();
	}

	/**
	 * A number picked in this chat comes back here, as REORDER_TO_FRONT brings this instance to
	 * the front; the screen is built again from that intent, so the chat switches to the number.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent would still return the intent that first launched this
		// instance.
		setIntent(intent);
		recreate();
	}

	@Override
	protected void onResume() {
		isVisible = true;
		super.onResume();
		// The options strip is hidden again each time the screen comes back.
		showOptionsLayout.setVisibility(View.GONE);
		ActivityHelper.onActivityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		ActivityHelper.onUserLeaving();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
		// Other code reading the static field sees an empty number once this chat is gone.
		peerNumber = "";
		super.onDestroy();
	}
	
	EditText messageInput = null;
	ListView messageList = null;

	private LinearLayout showOptionsLayout = null;
	
	private ImageView avatarView = null;
	ImageView presenceIcon = null;
	TextView nameText = null;
	private TextView numberText = null;
	private LinearLayout contactInfoBar = null;

	private ImageButton sendButton = null;
	private ImageButton emoticonButton = null;

	boolean loadingDone = false;

	private volatile boolean running = true;
	GridView emoPad = null;
	/**
	 * Formatted member numbers, filled only in group mode.
	 */
	String groupMembers[] = null;
	HashMap<String, String> displayNames;
	private boolean canRemoveMembers = true;
	private boolean canSendMessages = true;
	int screenLayout;

	private final int pickContactRequestCode = 100;

	/**
	 * Requires groupMembers to be set; it maps each member to a contact name or to the number, and
	 * shows the count, for example "3 participants" for three members.
	 */
	final void updateParticipants() {
		String names = "";
		for (int i = 0; i < groupMembers.length; ++i) {
			String displayName = ContactDataHelper.getContactName(this, groupMembers[i]);
			String sep = "";
			if (i < groupMembers.length - 1) {
				sep = ", ";
			}
			if (displayName != null && !displayName.equals("")) {
				names += (displayName + sep);
				displayNames.put(groupMembers[i], displayName);
			} else {
				names += (groupMembers[i] + sep);
				displayNames.put(groupMembers[i], groupMembers[i]);
			}
		}
		names = groupMembers.length + " participants";

		numberText.setText(names);
		// With no members the input field is hidden.
		if (groupMembers.length <= 0) {
			messageInput.setVisibility(View.GONE);
		} else {
			messageInput.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		if (emoPad.getVisibility() == View.VISIBLE) {
			emoPad.setVisibility(View.GONE);
		} else if (optionsLayout.getVisibility() == View.VISIBLE) {
			optionsLayout.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		return new MessageCursorLoader(this, this);
	}

	@Override
	public void onLoaderReset(Loader arg0) {
		// Drops the adapter's cursor so it no longer holds one the loader is releasing.
		messageAdapter.swapCursor(null);
	}
	
	/**
	 * The extra key is the command and its value is a two-element array: first the target (a
	 * number or group id), then the payload.
	 */
	final void broadcastPair(String action, String number, String members) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(action, new String[] { number, members });
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Posting to the handler, which was made on the main thread in onCreate, runs the update on
	 * the UI thread; it must not be called before onCreate.
	 */
	public final void postChangeStatus(String status) {
		Runnable r = new StatusPoster(this,status);
		handler.post(r);
	}
	
	public final void postActiveIcon(boolean status ) {
		int resourceId;
		if(status){
			resourceId = R.drawable.active;
		}else{
			resourceId = R.drawable.inactive;
		}
		Runnable r = new ActiveStatePoster(this,resourceId);
		handler.post(r);
	}



	/**
	 * Flips the options strip between shown and gone.
	 */
	final void toggleOptions() {
		if (optionsLayout.getVisibility() == View.GONE) {
			optionsLayout.setVisibility(View.VISIBLE);
		} else {
			optionsLayout.setVisibility(View.GONE);
		}
	}

	private String composeDraft = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Request 1001 returns the people to add: a group gets them as an addgroupmember command,
		// while a one-to-one chat closes and reopens as a new group with the current peer added.
		if(requestCode == 1001){
			if(resultCode == RESULT_OK){
				ArrayList<String> result = data.getStringArrayListExtra("selectednumbers");
				String newGroupName = data.getStringExtra("groupname");

				if(isGroup){
					String[] ads = new String[result.size()];
					for(int i = 0; i < ads.length; ++i){
						ads[i] = result.get(i);
					}
					String add = PhoneNumberNormalizer.join(";", ads);
					broadcastPair("addgroupmember", groupId, add);
				}else{
					finish();
					result.add(peerNumber);
					Log.d("MobileDialer", "Selected numbers " + result);
					Intent intent = new Intent(this, SendMessageActivity.class);
					String[] result2 = new String[result.size()];
					result.toArray(result2);
					intent.putExtra("selectednumbers", result2);
					intent.putExtra("groupname", newGroupName);
					// create_group makes the new instance post CreateGroupRunnable from its
					// onCreate.
					intent.putExtra("create_group", true);
					startActivity(intent);
				}
			}
		}else if(requestCode == 1002){
				if(resultCode == RESULT_OK){
					ArrayList<String> result = data.getStringArrayListExtra("selectednumbers");
					String[] rems = new String[result.size()];
					for(int i = 0; i < rems.length; ++i){
						rems[i] = result.get(i);
					}
					String rem = PhoneNumberNormalizer.join(";", rems);
					// The numbers to remove are joined with ";" before being sent with the group
					// id.
					broadcastPair("removegroupmember", groupId, rem);
				}
		}else if(requestCode == 100){

			if (resultCode == RESULT_OK) {
				List<String> listOfPhoneNumber = new LinkedList<String>();
				listOfPhoneNumber = ContactHelper.getInstance().getPhoneNumbers(this, data.getData());
				int size = listOfPhoneNumber.size();
				// Index 1 is taken as the number, so the list needs at least two entries to yield
				// one; more than two asks the user to choose.
				if (size < 2) {
					Toast.makeText(this, R.string.no_number_found, Toast.LENGTH_LONG).show();
				} else if (size == 2) {
					Intent chatIntent = new Intent(this, SendMessageActivity.class);// create new Activity = Number picked
					chatIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					// Non-digits are stripped, so "+1 555-0100" becomes "15550100".
					chatIntent.putExtra("number", listOfPhoneNumber.get(1).replaceAll("\\D", ""));
					chatIntent.putExtra("compose", composeText);
					startActivity(chatIntent);
				} else {
					Bundle mbundle = new Bundle();
					mbundle.putSerializable("PhoneList", (Serializable) listOfPhoneNumber);

					Intent requestCall = new Intent(this, ConfirmDialogue.class);
					requestCall.putExtra("Action", "PickFromMultipleContactsForText");
					requestCall.putExtra("ListOfNumbers", mbundle);
					startActivityForResult(requestCall, 0);
				}
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "No contacts selected.", Toast.LENGTH_SHORT).show();
			}
		}
		
		// Checked for every request code: the ConfirmDialogue result carries "Return Action" and
		// the number the user chose.
		if (data != null && data.hasExtra("Return Action") && data.getStringExtra("Return Action").equals("PickFromMultipleContactsForText")) {
			String needRemove = data.getStringExtra("NumberPicked");
			Intent chatIntent = new Intent(this, SendMessageActivity.class);// create new Activity = Number picked
			chatIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// The picked number is stripped to digits and, with REORDER_TO_FRONT, reaches this
			// instance through onNewIntent.
			chatIntent.putExtra("number", needRemove.replaceAll("\\D", ""));
			chatIntent.putExtra("compose", composeText);
			startActivity(chatIntent);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each time the system menu is prepared, the options strip toggles as the menu button
		// does.
		toggleOptions();
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * requestId is compared with previousRequestId in onLoadFinished to tell a new load request
	 * from a repeated one.
	 */
	int requestId = 1;
	private int previousRequestId = 1;
	int loadedCount = 0;
	boolean hasMore = false;
	int visibleCount = 0;
	boolean loadRequested = false;

	@Override
	public void onDismiss() {
		if (pickContactPending) { //if contact pick emoticon gets dismissed, open contact list
			pickContactPending = false;
			// Request code 100 leads to the contact-pick branch of onActivityResult.
			startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 100);
		}
	}
	
	/**
	 * Gives the view's bounds in screen pixels, or null for a null view; a view at (10, 200) sized
	 * 300 by 50 gives left 10, top 200, right 310, bottom 250.
	 */
	public static Rect getScreenBounds(View view) {
		int[] locations = new int[2];
		Rect rect = null;
		try {
			if (view != null) {
				view.getLocationOnScreen(locations);
				rect = new Rect();
				rect.left = locations[0];
				rect.top = locations[1];
				rect.right = (rect.left + view.getWidth());
				rect.bottom = (rect.top + view.getHeight());
			}
		} catch (NullPointerException e) {
		}
		return rect;
	}
}
