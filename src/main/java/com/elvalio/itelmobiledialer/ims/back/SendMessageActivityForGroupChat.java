/*
 * An Android activity that shows one chat, either with a single number or with a group. It loads
 * messages through a cursor loader into a list adapter and scrolls according to why each reload
 * happened. Outgoing messages and group changes (create, rename, add or remove members) go out as
 * local broadcasts on the dialer action. Incoming events arrive through a receiver registered in
 * onCreate and unregistered in onDestroy. Several fields are static (messageSent, groupId,
 * isGroupChat, currentNumber, resumed), so their values are shared across instances and outlive
 * the activity.
 */
package com.elvalio.itelmobiledialer.ims.back;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.databaseentry.ContactDatabase;
import com.elvalio.itelmobiledialer.dialer.back.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.ims.GroupMembersDialogFragment;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ActivityHelper;
import com.elvalio.itelmobiledialer.util.ContactDataHelper;
import com.elvalio.itelmobiledialer.util.EmoticonResources;
import com.elvalio.itelmobiledialer.util.PhoneNumberNormalizer;
import com.draronia.zipt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class SendMessageActivityForGroupChat extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Set just before an outgoing message is broadcast and cleared at the end of onLoadFinished,
     * so the reload that follows a send scrolls to the bottom.
     */
    public static boolean messageSent = false;
    /**
     * Page size of the message list; onLoadFinished compares loadedPosition against it to decide
     * whether every message is loaded.
     */
    private final int pageSize = 50;
    /**
     * Cursor count recorded at the last scroll to the bottom or to a position; a paging reload
     * whose loadedPosition equals it brought nothing new.
     */
    private int lastCount = 0;
    int loadedPosition = 0;
    /**
     * currentLoad and previousLoad differ only while a paging reload is pending; onLoadFinished
     * sets previousLoad to currentLoad once the reload is handled.
     */
    int currentLoad = 1;
    private int previousLoad = 1;
    boolean allLoaded = false;
    boolean loadingMore = false;
    private volatile boolean ready = true;
    EditText messageInput = null;
    ListView messageList = null;
    MessageCursorAdapter messageAdapter;
    private LinearLayout showOptionsLayout = null;
    private ImageView placeholderImage = null;
    ImageView stateIcon = null;
    TextView nameLabel = null;
    private TextView numberLabel = null;
    private ImageView phoneButton = null;
	private Button sendButton = null;
	private ImageButton emoticonButton = null;
    View optionsLayout;

	public static boolean resumed = false;
	private Handler handler;
	ImageView menuButton;
	public static String currentNumber = "";

    public static String groupId = "";
    public static boolean isGroupChat = false;
    String groupName;

    GridView emoticonPad = null;
    String[] selectedNumbers = null;
    int pickerMode;
    /**
     * Both default to true and are read from the database only when groupId is not null, so a chat
     * without a group id keeps full rights.
     */
    private boolean canRemovePeople = true;
    private boolean canSend = true;
    /**
     * Maps each shown number to its contact name, falling back to the number itself when no name
     * exists.
     */
    HashMap<String, String> nameByNumber;
    int scrollPosition = 0;
    boolean initialLoadDone = false;
    ContactDatabase db;

    void changeGroupName(String name) {
        // The rename is broadcast before the local name and label change, so the header shows the
        // new name without waiting for any reply.
        sendGroupBroadcast("changegroupname", groupId, name);
        groupName = name;
        nameLabel.setText(name);
    }

    void sendDialerCommand(String key, String value) {
        // Sends a single key/value extra on the same dialer action that the other broadcasts in
        // this class use.
        Intent dialerIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        dialerIntent.putExtra(key, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(dialerIntent);
    }

    void showGroupMembersDialog(String[] members) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // An existing "dialog" fragment is removed in the same transaction, so at most one members
        // dialog is shown, and the back stack entry lets Back dismiss it.
        Fragment previous = getSupportFragmentManager().findFragmentByTag("dialog");
        if(previous != null) {
            transaction.remove(previous);
        }
        transaction.addToBackStack(null);
        GroupMembersDialogFragment.newInstance(members, groupName, groupId).show(transaction, "dialog");
    }

    void createGroup(String[] members, String name) {
        Intent createGroupIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        // Members are joined with ";" into the first array element, and the group name goes in the
        // second.
        createGroupIntent.putExtra("creategroup", new String[] {PhoneNumberNormalizer.join(";", members), name});
        LocalBroadcastManager.getInstance(this).sendBroadcast(createGroupIntent);
    }

    void sendMessage() {
        findViewById(R.id.emo_pad).setVisibility(View.GONE);
        // Empty input sends nothing, but the emoticon pad is still hidden.
        if(!messageInput.getText().toString().equals("")) {
            // Set before broadcasting so the next onLoadFinished scrolls to the bottom.
            messageSent = true;
            // A null groupId means a one-to-one chat, sent to the normalized current number;
            // otherwise the message goes to the group id.
            if(groupId == null) {
                sendGroupBroadcast("outgoingmessage", db.normalizeNumber(currentNumber), messageInput.getText().toString());
            }
            else {
                sendGroupBroadcast("outgoinggroupmessage", groupId, messageInput.getText().toString());
            }
            messageInput.setText("");
        }
    }

    boolean markInitialLoadDone() {
        // Returns true so the call can sit inside a boolean expression; until it runs,
        // onLoadFinished swaps the cursor but does no scrolling.
        initialLoadDone = true;
        return true;
    }

    void showSendingControls() {
        // Reverses what onCreate hides when the group is not active.
        menuButton.setVisibility(View.VISIBLE);
        findViewById(R.id.message_sending_layout).setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Cursor cursor = data;
        // A null cursor returns early, so messageSent and previousLoad are left unchanged for the
        // next load.
        if(cursor == null) {
            return;
        } else {
            messageAdapter.swapCursor(cursor);

            // With 30 loaded, scrollPosition becomes 30 and everything counts as loaded; with 80
            // loaded, scrollPosition is capped at 50 and more pages remain.
            if(loadedPosition < pageSize) {
                this.scrollPosition = loadedPosition;
                this.allLoaded = true;
            }
            else {
                this.scrollPosition = pageSize;
                this.allLoaded = false;
            }

            Log.d("Position", "" + scrollPosition);

            // Decide where to scroll depending on why the cursor was reloaded
            if(initialLoadDone) {
                if(messageSent) {
                    messageList.post(new ScrollToBottomTask(this));
                    lastCount = cursor.getCount();
                }
                else if(currentLoad != previousLoad && loadedPosition != lastCount) {
                    messageList.post(new ScrollToPositionTask(this));
                    lastCount = cursor.getCount();
                }
                else if(currentLoad != previousLoad && loadedPosition == lastCount) {
                    allLoaded = true;
                    messageList.post(new ScrollToEndTask(this));
                }
                else if(currentLoad == previousLoad && loadedPosition == previousLoad) {
                    allLoaded = true;
                }
            }

        }

        // Resetting here makes the next reload compare against this one; without it every later
        // load would look like a send or a page request.
        messageSent = false;
        previousLoad = currentLoad;
    }


    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        setContentView(R.layout.ims_message_group);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        handler = new Handler();

        // groupId is null for chats opened without a "groupid" extra, and several later checks
        // branch on that null.
        groupId = getIntent().getStringExtra("groupid");

        groupName = getIntent().getStringExtra("groupname");
        if(groupName == null || groupName.length() == 0) {
            groupName = "Group";
        }

        // Normalized here for the contact database, then read again raw below; the one-to-one
        // branch normalizes it a second time.
        currentNumber = getIntent().getStringExtra("number");
        db = ContactDatabase.getInstance(this);
        currentNumber = db.normalizeNumber(currentNumber);

        boolean createGroup = false;
        createGroup = getIntent().getBooleanExtra("create_group", false);
        nameByNumber = new HashMap<String, String>();

        currentNumber = getIntent().getStringExtra("number");

        // A chat with no "number" extra becomes a group chat only when "selectednumbers" is
        // present. If neither extra is given, isGroupChat keeps the value the static field already
        // holds.
        if(currentNumber == null) {
            String[] selectedNumbersA = getIntent().getStringArrayExtra("selectednumbers");
            if(selectedNumbersA != null) {
                isGroupChat = true;
                selectedNumbers = new String[selectedNumbersA.length];

                Log.d("MobileDialer", "Group members ");
                for(int i = 0; i < selectedNumbersA.length; i++) {
                    selectedNumbers[i] = db.normalizeNumber(selectedNumbersA[i]);
                    Log.d("MobileDialer", "" + selectedNumbers[i]);
                }
            }
        }
        else {
            isGroupChat = false;
            currentNumber = db.normalizeNumber(currentNumber);
        }

        showOptionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);
        showOptionsLayout.setVisibility(View.GONE);

        findViewById(R.id.emo_pad).setVisibility(View.GONE);

        messageInput = (EditText) findViewById(R.id.message_out);
        messageInput.setOnEditorActionListener(new SendEditorActionListener(this));

        messageList = (ListView) findViewById(R.id.message_list);
        messageList.requestFocus();


        messageAdapter = new MessageCursorAdapter(this);
        messageList.setAdapter(messageAdapter);

        // Load the messages
        getSupportLoaderManager().initLoader(0, null, this);

        sendButton = (Button) findViewById(R.id.button_send);
		sendButton.setOnClickListener(new SendClickListener2(this));

        emoticonPad = (GridView) findViewById(R.id.emo_pad);

        Display display = getWindowManager().getDefaultDisplay();

        int width = -1;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        }
        else {
            width = display.getWidth();
        }
        int emoticonDim = 50;
        final float scale = getResources().getDisplayMetrics().density;
        // Fits as many 50dp cells as the screen width allows: 1080 px wide at density 3 gives 1080
        // / 150 = 7.2, truncated to 7 columns.
        int columns = (int) (width / (scale * emoticonDim));
        emoticonPad.setNumColumns(columns);

        emoticonPad.setAdapter(new EmoticonAdapter2(this, EmoticonResources.emoticons));

        emoticonButton = (ImageButton) findViewById(R.id.button_emoticon);
        emoticonButton.setOnClickListener(new EmoticonClickListener(this));

        stateIcon = (ImageView) findViewById(R.id.state);
        nameLabel = (TextView) findViewById(R.id.name);
        numberLabel = (TextView) findViewById(R.id.number);

        if(isGroupChat) {
            stateIcon.setVisibility(View.GONE);
        }

		// This first icon is replaced below when the presence status is 1 to 4; any other code
		// keeps this online/offline choice.
		if(db.getOnlineStatus(currentNumber) == 1) {
			stateIcon.setImageResource(android.R.drawable.presence_online);
		}
		else {
			stateIcon.setImageResource(android.R.drawable.presence_offline);
		}

        if(!isGroupChat) {
		    String contactName = ContactDataHelper.getContactName(this, currentNumber);
            if(!(contactName == null || contactName.equals(""))) {
                nameLabel.setText(contactName);
                numberLabel.setText(currentNumber);
                nameByNumber.put(currentNumber, contactName);
            } else {
                nameLabel.setText(currentNumber);
                numberLabel.setText(R.string.unknown);
                nameByNumber.put(currentNumber, currentNumber);
            }
        }
        else {
            showMemberNames();

            // A group chat without an id disables input and shows a wait hint instead of a name
            // from the database.
            if(groupId == null) {
                nameLabel.setText(groupName);
                messageInput.setEnabled(false);
                messageInput.setHint("Please wait...");

            }
            else {
                groupName = ContactDatabase.getInstance(this).getGroupName(groupId);
                nameLabel.setText(groupName);
            }
        }

		// Codes 1 to 4 map to online, offline, busy and away; other values leave the icon
		// unchanged.
		int speciality = db.getPresenceStatus(currentNumber);
		if(speciality == 1) {
			stateIcon.setImageResource(android.R.drawable.presence_online);
		}
		else if (speciality == 4) {
			stateIcon.setImageResource(android.R.drawable.presence_offline);
		}
		else if (speciality == 2) {
			stateIcon.setImageResource(android.R.drawable.presence_busy);
		}
		else if (speciality == 3) {
			stateIcon.setImageResource(android.R.drawable.presence_away);
		}

        phoneButton = (ImageView) findViewById(R.id.button_phone);
		phoneButton.setOnClickListener(new PhoneClickListener(this));

        menuButton = (ImageView) findViewById(R.id.imageViewMenu);
        menuButton.setOnClickListener(new MenuClickListener2(this));

        optionsLayout = findViewById(R.id.include_options_layout);

        TextView addPeopleView = (TextView) findViewById(R.id.textViewAddPeople);
        TextView leaveChatView = (TextView) findViewById(R.id.textViewLeaveChat);
        TextView removePeopleView = (TextView) findViewById(R.id.textViewRemovePeople);
        TextView changeGroupNameView = (TextView) findViewById(R.id.textViewChangeGroupName);

        if(!isGroupChat) {
            leaveChatView.setVisibility(View.GONE);
            removePeopleView.setVisibility(View.GONE);
            changeGroupNameView.setVisibility(View.GONE);
        }

        if(groupId != null) {
            canRemovePeople = (ContactDatabase.getInstance(this).getGroupAdminFlag(groupId) == 1) ? true : false;
            canSend = (ContactDatabase.getInstance(this).getGroupActiveFlag(groupId) == 1) ? true : false;
        }

        // An inactive group hides the menu and the whole sending area, so nothing can be sent.
        if(!canSend) {
            menuButton.setVisibility(View.GONE);
            findViewById(R.id.message_sending_layout).setVisibility(View.GONE);
        }

        if(!canRemovePeople) {
            removePeopleView.setVisibility(View.GONE);
        }

        optionsLayout = findViewById(R.id.include_options_layout);

		addPeopleView.setOnClickListener(new AddPeopleClickListener2(this));
        removePeopleView.setOnClickListener(new RemovePeopleClickListener2(this));
        leaveChatView.setOnClickListener(new LeaveChatClickListener2(this));
        changeGroupNameView.setOnClickListener(new ChangeGroupNameClickListener2(this));

        // The receiver is registered before the broadcast below, so it also receives the
        // "changestatus" event, which is delivered later on the main thread.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));

        Intent changeStatusIntent = new Intent("com.elvalio.itelmobiledialer.messageintent");
        changeStatusIntent.putExtra("changestatus", true);
        LocalBroadcastManager.getInstance(SendMessageActivityForGroupChat.this).sendBroadcast(changeStatusIntent);

		postStatusUpdate(ITelMobileDialerGUI.currentStatus);
		boolean sipRegistered = SIPProvider.registered;

		// postRefresh and postStatusUpdate post to the handler created at the start of onCreate
		// and must not be called before it exists.
		postRefresh();

        pickerMode = PhoneNumberNormalizer.getPickerMode(this);

        // Set only when this activity was opened by onActivityResult to turn a one-to-one chat
        // into a new group.
        if(createGroup) {
            handler.postDelayed(new DelayedScrollTask(this), 100);
        }

        // Created at the end of onCreate, so it is null during any earlier step of it.
        seenNumbers = new HashSet<String>();
    }

	public final void postRefresh() {
        handler.post(new PostRefreshTask(this));
	}

	public final void postStatusUpdate(final String statusText) {
        handler.post(new PostStatusTask(this, statusText));
	}

	/**
	 * Built at construction with this activity and registered or unregistered with
	 * LocalBroadcastManager in onCreate and onDestroy.
	 */
	private BroadcastReceiver messageReceiver = new MessageBroadcastReceiver(this);

	@Override
	protected void onResume() {
        // Static flag, so other code sees whether any instance of this chat is in the foreground.
        SendMessageActivityForGroupChat.resumed = true;
		super.onResume();
        showOptionsLayout.setVisibility(View.GONE);
		ActivityHelper.activityResumed();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        SendMessageActivityForGroupChat.resumed = false;
	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		ActivityHelper.activityLeft();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate. Because currentNumber is static, clearing it
		// affects every reader, not just this instance.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        currentNumber = "";
		super.onDestroy();
	}
	
	final void toggleOptionsLayout() {
        if(optionsLayout.getVisibility() == View.GONE) {
            optionsLayout.setVisibility(View.VISIBLE);
        } else {
            optionsLayout.setVisibility(View.GONE);
        }
	}

    HashSet<String> seenNumbers;

    final void showMemberNames() {
        if(selectedNumbers != null) {
            // Builds a comma-separated header: with members name1, number2 (no contact name) and
            // name3 the label reads "name1, number2, name3", with no comma after the last entry.
            String memberNames = "";
            int i;
            for(i = 0; i < selectedNumbers.length; i++) {
                String temp = ContactDataHelper.getContactName(this, selectedNumbers[i]);
                String comma = (i < selectedNumbers.length - 1) ? ", ": "";
                if(!(temp == null || temp.equals(""))) {
                    memberNames += temp + comma;
                    nameByNumber.put(selectedNumbers[i], temp);
                }
                else {
                    memberNames += selectedNumbers[i] + comma;
                    nameByNumber.put(selectedNumbers[i], selectedNumbers[i]);
                }

            }

            numberLabel.setText(memberNames);
        }
    }
	
	@Override
	public void onBackPressed() {
		// Back closes the emoticon pad first, then the options panel, and only then leaves the
		// activity.
		if(emoticonPad.getVisibility() == View.VISIBLE) {
			emoticonPad.setVisibility(View.GONE);
		} else if(optionsLayout.getVisibility() == View.VISIBLE) {
			optionsLayout.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        return new MessageCursorLoader2(this, this);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // Passing null makes the adapter drop the cursor that the loader is about to release.
        messageAdapter.swapCursor(null);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1001 is "add people": a group chat broadcasts the new members joined with ";". A
		// one-to-one chat finishes and opens a new instance with the selected numbers plus the
		// current number and create_group set.
		if(requestCode == 1001) {
            if(resultCode == RESULT_OK) {
                ArrayList<String> addedMembers = data.getStringArrayListExtra("selectednumbers");
                String newGroupName = data.getStringExtra("groupname");

                if(isGroupChat) {
                    sendGroupBroadcast("addgroupmember", groupId, PhoneNumberNormalizer.join(";", addedMembers.toArray(new String[addedMembers.size()])));
                }
                else {
                    finish();
                    addedMembers.add(currentNumber);
                    Log.d("MobileDialer", "Selected numbers " + addedMembers);

                    Intent newGroupActivity = new Intent(this, SendMessageActivityForGroupChat.class);
                    newGroupActivity.putExtra("selectednumbers", addedMembers.toArray(new String[addedMembers.size()]));
                    newGroupActivity.putExtra("groupname", newGroupName);
                    newGroupActivity.putExtra("create_group", true);
                    startActivity(newGroupActivity);

                }
            }
		}
        else if(requestCode == 1002) {
            if(resultCode == RESULT_OK) {
                ArrayList<String> removedMembers = data.getStringArrayListExtra("selectednumbers");
                // This local array shadows the selectedNumbers field, which stays unchanged.
                String[] selectedNumbers = removedMembers.toArray(new String[removedMembers.size()]);
                sendGroupBroadcast("removegroupmember", groupId, PhoneNumberNormalizer.join(";", selectedNumbers));

            }
        }
	}

    final void sendGroupBroadcast(String groupAction, String groupId, String groupMembers) {
        Intent ceventIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        // The action name is the extra key, and the value is a two-element array of the group id
        // (or number) and the payload; the groupId parameter shadows the static field.
        ceventIntent.putExtra(groupAction, new String[] {groupId, groupMembers});
        LocalBroadcastManager.getInstance(SendMessageActivityForGroupChat.this).sendBroadcast(ceventIntent);
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the options menu is prepared, so every menu press flips the custom
		// options panel instead of showing a system menu.
		toggleOptionsLayout();
		return super.onPrepareOptionsMenu(menu);
	}
}
