/*
 * Runs the screen for starting a new conversation. It has a token field of chosen recipients, a
 * filterable contact list under a blur overlay, a message box and, once more than one recipient is
 * chosen, a group-name panel. Typing in the recipient field filters the contact adapter, and
 * tapping a contact toggles its token. The token callbacks switch between the single-message and
 * group layouts through the creatingSingleMessage flag. Sending splits recipients by isZipt():
 * flagged users go into one server conversation request, and each other user gets a local chat and
 * an SMS request. Local broadcasts, registered in onResume and dropped in onPause, either reload
 * the contacts or start a phone-then-web contact sync that ends in another reload.
 */
package com.draronia.zipt.fragments.typeHome;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.tokenautocomplete.TokenCompleteTextView;
import com.draronia.zipt.ChatActivity;
import com.draronia.zipt.HomeActivity;
import com.draronia.zipt.R;
import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.adapters.ContactsAdapter;
import com.draronia.zipt.database.dao.FlowDBHandle;
import com.draronia.zipt.database.dao.PhoneDBHandle;
import com.draronia.zipt.database.exception.DBWritingException;
import com.draronia.zipt.database.models.Chat;
import com.draronia.zipt.database.models.GlobalMe;
import com.draronia.zipt.database.models.Users;
import com.draronia.zipt.database.spice.ChatSpice;
import com.draronia.zipt.database.spice.MessageSpice;
import com.draronia.zipt.dialogs.ErrorDialog;
import com.draronia.zipt.extendables.BaseActivity;
import com.draronia.zipt.extendables.BaseFragment;
import com.draronia.zipt.files.ProfilePhotoHandle;
import com.draronia.zipt.models.chat.AvatarModel;
import com.draronia.zipt.models.chat.MessageHelper;
import com.draronia.zipt.models.chat.value.ChatHelper;
import com.draronia.zipt.networking.api.SMSApi;
import com.draronia.zipt.networking.api.UsersApi;
import com.draronia.zipt.networking.api.chat.ConversationApi;
import com.draronia.zipt.networking.spice.CustomSpiceListener;
import com.draronia.zipt.utils.CustomAnimationUtils;
import com.draronia.zipt.utils.Tools;
import com.draronia.zipt.views.BlurringView;
import com.draronia.zipt.views.ContactsCompletionView;
import com.draronia.zipt.views.fonts.EditTextHelveticaRegular;

import io.branch.referral.BranchShortLinkBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for contact taps, recipient token changes, button clicks and the phone
 * contact sync result, so all of those callbacks share the fields below.
 */
public class NewMessageFragment extends BaseFragment
        implements ContactsAdapter.onContactClickListener,
        TokenCompleteTextView.TokenListener,
        View.OnClickListener,
        PhoneDBHandle.OnPhoneFlowSync {

    private boolean isSearchDeleted = false;
    private RecyclerView mRecyclerViewContacts;
    private ContactsAdapter mContactsAdapter;
    private BlurringView blBluringView;
    private ContactsCompletionView ccvMessageRecipient;
    /**
     * Last filter query: the recipient field text with the keyPeople string, spaces and commas
     * removed. The filter callback reads it again when filtering completes, so it reflects the
     * latest keystroke rather than the one that started that filter.
     */
    private String search;
    /**
     * Full contact list from the latest database fetch. Each fetch replaces it rather than
     * merging, and it is put back into the adapter whenever the recipient field becomes empty.
     */
    List<Users> allContacts = new ArrayList<>();
    private RelativeLayout rlNewMessage;
    private LinearLayout llNewGroup;
    private ImageButton btnEditGroupName;
    private ImageButton btnSendMessage;
    private TextView txtEditDone;
    private EditTextHelveticaRegular etGroupName;
    private ImageButton btnAddContacts;
    private EditText etMessageText;
    /**
     * Set on the first added token so the keyboard is opened for the message box only that time;
     * nothing in this class sets it back to false.
     */
    private boolean isKeyboardUp = false;
    /**
     * True while the single-message layout is shown. The token callbacks flip it together with the
     * fade animations, so showNewGroup and showNewMessage each run only when the mode really
     * changes.
     */
    private boolean creatingSingleMessage = true;
    /**
     * chatName and messageText are captured in createChat and read later by asynchronous request
     * callbacks, so the opened chat gets the text as it was at send time.
     */
    private String chatName;
    private String messageText;
    /**
     * Both receivers are created in onCreateView but only registered between onResume and onPause.
     */
    private BroadcastReceiver changeSettingsReceiver;
    private BroadcastReceiver refreshContacts;

    public static NewMessageFragment newInstance() {
        return new NewMessageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_new_message, container, false);
        mRecyclerViewContacts = (RecyclerView) rootView.findViewById(R.id.recycler_view_contacts);
        blBluringView = (BlurringView) rootView.findViewById(R.id.blurring_view);
        ccvMessageRecipient = (ContactsCompletionView) rootView.findViewById(R.id.ccv_message_recipients);

        rlNewMessage = (RelativeLayout) rootView.findViewById(R.id.rl_new_message);
        llNewGroup = (LinearLayout) rootView.findViewById(R.id.ll_new_group);
        btnEditGroupName = (ImageButton) rootView.findViewById(R.id.btn_edit_group_name);
        txtEditDone = (TextView) rootView.findViewById(R.id.txt_edit_done);
        etGroupName = (EditTextHelveticaRegular) rootView.findViewById(R.id.et_group_name);
        btnSendMessage = (ImageButton) rootView.findViewById(R.id.btn_send_message);
        etMessageText = (EditText) rootView.findViewById(R.id.et_message_text);
        btnAddContacts = (ImageButton) rootView.findViewById(R.id.btn_add_contact);

        // The overlay draws a blurred copy of the contact list, so it must be invalidated whenever
        // the list scrolls, which the scroll listener below does on both callbacks.
        blBluringView.setBlurredView(mRecyclerViewContacts);
        mContactsAdapter = new ContactsAdapter(getContext(),
                getActivity(),getChildFragmentManager());
        mContactsAdapter.setAdapterType(2);
        // Taps on adapter rows come back into onContactClick of this fragment.
        mContactsAdapter.setContactClickListener(this);
        mContactsAdapter.setLastItemPadding();
        mRecyclerViewContacts.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerViewContacts.setAdapter(mContactsAdapter);
        mRecyclerViewContacts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                blBluringView.invalidate();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                blBluringView.invalidate();
            }
        });
        // Hides the keyboard on any touch of the list; returning false lets the RecyclerView still
        // scroll and deliver taps.
        mRecyclerViewContacts.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Tools.hideKeyboard(getContext());
                return false;
            }
        });

        // Asynchronous load; the callback fills allContacts and the adapter, so the list may be
        // empty until it arrives.
        getZiptUsers();

        // An empty ArrayAdapter gives the token field no dropdown suggestions of its own; matching
        // is shown in the contact RecyclerView instead.
        Users[] emptyArray = {};
        ArrayAdapter<Users> emptyAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_1, emptyArray);
        ccvMessageRecipient.setAdapter(emptyAdapter);
        // The field refuses duplicate tokens, and tapping a token deletes it, which arrives in
        // onTokenRemoved.
        ccvMessageRecipient.allowDuplicates(false);
        ccvMessageRecipient.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Delete);
        ccvMessageRecipient.setTokenListener(this);
        ccvMessageRecipient.allowCollapse(false);
        ccvMessageRecipient.setMaxHeight(300);
        ccvMessageRecipient.setTextColor(getResources().getColor(R.color.light_black));
        ccvMessageRecipient.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field restores the full list without running the filter.
                if (TextUtils.isEmpty(s)) {
                    mContactsAdapter.setData(allContacts);
                } else {
                    // Example: field text " a, n" becomes "an" after the three replacements, and
                    // "an" is the query passed to the adapter filter.
                    search = s.toString().replace(getResources().getString(R.string.keyPeople), "");
                    search = search.replace(" ", "");
                    search = search.replace(",", "");
                    // Filtering completes asynchronously. The list and blur show only for a
                    // non-empty query, so text made only of spaces, commas or the keyPeople string
                    // hides the list and shows the add button instead.
                    mContactsAdapter.getFilter().filter(search, new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int count) {
                            if (!TextUtils.isEmpty(search)) {
                                mRecyclerViewContacts.setVisibility(View.VISIBLE);
                                btnAddContacts.setVisibility(View.GONE);
                                blBluringView.setVisibility(View.VISIBLE);
                                blBluringView.invalidate();
                            } else {
                                mRecyclerViewContacts.setVisibility(View.GONE);
                                btnAddContacts.setVisibility(View.VISIBLE);
                                blBluringView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });

        etMessageText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button needs both message text and at least one recipient; the token
                // callbacks adjust it again when recipients change without a message edit.
                if (!TextUtils.isEmpty(s) && ccvMessageRecipient.getObjects().size() > 0) {
                    btnSendMessage.setVisibility(View.VISIBLE);
                } else {
                    btnSendMessage.setVisibility(View.GONE);
                }
            }
        });

        btnEditGroupName.setOnClickListener(this);
        txtEditDone.setOnClickListener(this);
        btnSendMessage.setOnClickListener(this);
        btnAddContacts.setOnClickListener(this);

        // action_change_settings only reloads the contacts from the database.
        changeSettingsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getZiptUsers();
            }
        };
        // ContactsHaveBeenUpdated starts the full phone sync, which calls back into
        // onPhoneFlowSync.
        refreshContacts = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshContactsView();
            }
        };
        return rootView;
    }

    /**
     * Starts the phone contact sync with this fragment as the callback. Any exception thrown while
     * starting it is printed and swallowed, so the list keeps its current data.
     */
    private void refreshContactsView() {
        try {
            PhoneDBHandle.getInstance(getActivity()).syncPhoneContacts(((BaseActivity) getActivity()).getSpiceOfflineManager(), this, getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPhoneFlowSync(List<Users> localUsersList) {
        //handle queued upgoing photo uploads
        ProfilePhotoHandle.handleQ(((BaseActivity)getActivity()).getSpiceOfflineManager(), getActivity());
        //execute web sync
        UsersApi.ContactsSyncWeb webSync = new UsersApi.ContactsSyncWeb(localUsersList);
        ((BaseActivity) getActivity()).getSpiceManager().execute(webSync, new CustomSpiceListener<Boolean>(getActivity(), false) {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                final ErrorDialog dialog = ErrorDialog.getInstance(ErrorDialog.DialogMode.TWO_BTN, null, null, getString(R.string.e_d_while_web_sync));
                dialog.setButtonLeftText(getString(R.string.dismiss));
                dialog.setButtonLeftListener(new ErrorDialog.ButtonLeftListener() {
                    @Override
                    public void onLeftBtnClick() {
                        dialog.dismiss();
                    }
                });
                // The retry button restarts from the phone sync, not just the web request, and
                // each further failure shows a new dialog.
                dialog.setButtonRightListener(new ErrorDialog.ButtonRightListener() {
                    @Override
                    public void onRightBtnClick() {
                        refreshContactsView();
                        dialog.dismiss();
                    }
                });
                dialog.show(getFragmentManager(), ErrorDialog.TAG);
            }

            @Override
            public void onRequestSuccess(Boolean aBoolean) {
                super.onRequestSuccess(aBoolean);
                getZiptUsers();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        mRecyclerViewContacts.invalidate();
        // Receivers are dropped here and registered again in onResume, so broadcasts sent while
        // the fragment is paused are not received.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(changeSettingsReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshContacts);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume starts with an empty recipient field, so selections do not survive leaving
        // the screen.
        ccvMessageRecipient.clear();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(changeSettingsReceiver, new IntentFilter("action_change_settings"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshContacts, new IntentFilter("ContactsHaveBeenUpdated"));
    }

    @Override
    public void onContactClick(Users user) {
        List<Users> contactList = ccvMessageRecipient.getObjects();
        for (Users selectedUser: contactList) {
            if (selectedUser.getId() == user.getId()) {
                String selectedNumber = Tools.getFirstMobile(selectedUser, getBaseActivity());
                String inNumber = Tools.getFirstMobile(user, getBaseActivity());
                if (selectedNumber.equals(inNumber)) {
                    ccvMessageRecipient.removeObject(selectedUser);
                    return;
                }
            }
        }
        // Falls back to list membership for entries the id loop did not remove: present means
        // remove, absent means add.
        if(contactList.contains(user)){
            ccvMessageRecipient.removeObject(user);
        } else {
            ccvMessageRecipient.addObject(user);
        }
    }

    @Override
    public void onTokenAdded(Object o) {
        // A token whose user has an empty name is removed again right away; the recipient list is
        // read after that.
        if (TextUtils.isEmpty(((Users) o).getName())) {
            ccvMessageRecipient.removeObject((Users) o);
        }
        List<Users> contactList = ccvMessageRecipient.getObjects();
        if (!isKeyboardUp) {
            isKeyboardUp = true;
            etMessageText.requestFocus();
            Tools.showKeyboard(etMessageText, getContext());
        }

        mRecyclerViewContacts.setVisibility(View.GONE);
        btnAddContacts.setVisibility(View.VISIBLE);
        blBluringView.setVisibility(View.GONE);

        // Example: adding a second recipient in single mode fades in the group panel and clears
        // creatingSingleMessage; a third recipient changes nothing because the flag is already
        // false.
        if (contactList.size() > 1) {
            if (creatingSingleMessage) {
                showNewGroup();
                creatingSingleMessage = false;
            }
        } else {
            // With one recipient, the send button appears if text was typed before the recipient
            // was chosen, since the message watcher reacts only to message edits.
            if (!TextUtils.isEmpty(etMessageText.getText().toString())) {
                btnSendMessage.setVisibility(View.VISIBLE);
            }
            if (!creatingSingleMessage) {
                showNewMessage();
                creatingSingleMessage = true;
            }
        }

        // Ends any pending input-method composition in the recipient field after the token is
        // added.
        ccvMessageRecipient.clearComposingText();
    }

    @Override
    public void onTokenRemoved(Object o) {

        ((Users) o).setSelected(false);
        mContactsAdapter.notifyDataSetChanged();

        List<Users> contactList = ccvMessageRecipient.getObjects();
        if (contactList.size() > 1) {
            if (creatingSingleMessage) {
                showNewGroup();
                creatingSingleMessage = false;
            }
        } else if (!creatingSingleMessage) {
            showNewMessage();
            creatingSingleMessage = true;
            btnAddContacts.setVisibility(View.VISIBLE);
            mRecyclerViewContacts.setVisibility(View.GONE);
            blBluringView.setVisibility(View.GONE);
        }
        // With no recipients left there is nobody to send to, so the send button goes away and the
        // list is shown for picking again.
        if (contactList.size() == 0) {
            btnSendMessage.setVisibility(View.GONE);

            /*no recipients left, show the contact list again*/
            btnAddContacts.setVisibility(View.GONE);
            mRecyclerViewContacts.setVisibility(View.VISIBLE);
            blBluringView.setVisibility(View.VISIBLE);
            blBluringView.invalidate();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_contact:
                mRecyclerViewContacts.setVisibility(View.VISIBLE);
                btnAddContacts.setVisibility(View.GONE);
                blBluringView.setVisibility(View.VISIBLE);
                break;
            case R.id.txt_edit_done:
                txtEditDone.setVisibility(View.INVISIBLE);
                etGroupName.setEnabled(false);
                btnAddContacts.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_edit_group_name:
                etGroupName.setEnabled(true);
                etGroupName.setFocusable(true);
                etGroupName.requestFocus();
                Tools.showKeyboard(etGroupName, getContext());
                txtEditDone.setVisibility(View.VISIBLE);
                btnAddContacts.setVisibility(View.GONE);
                break;
            case R.id.btn_send_message:
                // Sending is handled entirely by createChat.
                createChat();
                break;
        }
    }

    /**
     * Loads users through getZiptFlowUsers and replaces allContacts and the adapter data in the
     * callback. It runs on creation, on the settings broadcast and after a successful web sync.
     */
    private void getZiptUsers() {
        FlowDBHandle.getInstance().getZiptFlowUsers(new FlowDBHandle.OnUsersDataFetched() {
            @Override
            public void onUsersDataFetched(List<Users> dfData) {
                allContacts = dfData;
                mContactsAdapter.setData(allContacts);
            }
        });
    }

    /**
     * Same as getZiptUsers, but loads through getFlowUsers.
     */
    private void getUsers() {
        FlowDBHandle.getInstance().getFlowUsers(new FlowDBHandle.OnUsersDataFetched() {
            @Override
            public void onUsersDataFetched(List<Users> dfData) {
                allContacts = dfData;
                mContactsAdapter.setData(allContacts);
            }
        });
    }

    /**
     * Cross-fades from the single-message area to the group panel over 1000 ms. The panel is made
     * visible at once so its fade-in can be seen.
     */
    private void showNewGroup() {

        CustomAnimationUtils.fadeOut(rlNewMessage, 1000, null);
        CustomAnimationUtils.fadeIn(llNewGroup, 1000, null);
        llNewGroup.setVisibility(View.VISIBLE);

    }

    /**
     * Reverse of showNewGroup. The group panel is set to GONE only when its fade-out ends, so it
     * stops taking layout space after the animation rather than vanishing abruptly.
     */
    private void showNewMessage() {
        CustomAnimationUtils.fadeIn(rlNewMessage,1000,null);
        CustomAnimationUtils.fadeOut(llNewGroup, 1000, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                llNewGroup.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Collects the inputs, defaulting an empty group name to the keyNewgroup string, then splits
     * the recipients by isZipt(). Example: recipients A (flagged), B and C (not flagged) give one
     * conversation request for A plus local chats and SMS for B and C. With only B and C, the SMS
     * path runs alone and closes the screen itself.
     */
    private void createChat(){

        Tools.hideKeyboard(getContext());

        chatName = etGroupName.getText().toString();
        if (TextUtils.isEmpty(chatName)) {
            chatName = getResources().getString(R.string.keyNewgroup);
        }
        messageText = etMessageText.getText().toString();

        /*check if contact is on ZIPT and send request only to users that are on Zipt, send SMS to others*/
        boolean foundNonZiptUser = false;
        List<Users> nonZiptContacts = new ArrayList<>();
        // Non-flagged users are removed from this list below, so afterwards it holds only the
        // flagged users passed to the conversation request.
        List<Users> contactList = ccvMessageRecipient.getObjects();

        for (Users users : contactList) {
            if (!users.isZipt()) {
                foundNonZiptUser = true;
                nonZiptContacts.add(users);
            }
        }

        /*non Zipt user found*/
        if (foundNonZiptUser) {
            for (Users users : nonZiptContacts) {
                contactList.remove(users);
            }

            // there are ZIPT users
            if (!contactList.isEmpty()) {
                // Both requests run. With onlyNonZiptContacts false, the SMS path leaves closing
                // the screen to the conversation success callback.
                createChatWithZiptContacts(contactList, chatName);
                createChatAndSendSMS(nonZiptContacts, false);
            } else {
                createChatAndSendSMS(nonZiptContacts, true);
            }
        } else {
            createChatWithZiptContacts(contactList, chatName);
        }
    }

    /**
     * Sends one create-conversation request with the group name and users. On success it records
     * an analytics event, opens the new chat with the pending message text, clears both inputs and
     * closes the new-message screen. No failure handler is overridden here.
     */
    private void createChatWithZiptContacts(List<Users> ziptUsers, String chatName) {
        ConversationApi.CreateConversation request = new ConversationApi.CreateConversation(chatName, ziptUsers);

        ((HomeActivity) getActivity()).getSpiceManager().execute(request, new CustomSpiceListener<Chat>(getActivity()) {
            @Override
            public void onRequestSuccess(Chat chat) {
                super.onRequestSuccess(chat);

                ZiptApp.tracker().send(new HitBuilders.EventBuilder("Chat", "Create Group").build());

                ChatActivity.startActivity(getContext(), chat, true, messageText);
                etMessageText.setText("");
                etGroupName.setText("");
                ((HomeActivity) getActivity()).closeNewMessage();
            }
        });
    }

    /**
     * For each non-flagged user, reuses the chat stored under their chat id or creates a local
     * chat keyed on their first mobile number, then sends the SMS. goIntoSMSchat is true only when
     * these users are the whole recipient list and there is exactly one of them, so only then is
     * the chat opened after the SMS succeeds.
     */
    private void createChatAndSendSMS(List<Users> nonZiptUsers, boolean onlyNonZiptContacts) {
        boolean goIntoSMSchat = false;
        boolean chatCreationFailed = false;
        if (onlyNonZiptContacts) {
            if (nonZiptUsers.size() == 1) {
                goIntoSMSchat = true;
            } else {
                goIntoSMSchat = false;
            }
        }
        for (Users user : nonZiptUsers) {
            // A positive chat id means a local chat already exists. If its modified time is still
            // 0, it is set to now and saved before sending.
            if (user.getChatId() > 0) {
                // chat already exists, reuse it and send SMS
                Chat chat = ChatSpice.getChatById(user.getChatId());
                if (chat.getModified() == 0) {
                    chat.setModified(System.currentTimeMillis());
                    chat.update();
                }
                sendSMS(chat, messageText, goIntoSMSchat);
            } else {
                // chat does not exist, create new
                if (user.getNumbers().size() > 0) {
                    ChatHelper chatHelper = new ChatHelper(Tools.getFirstMobile(user, getBaseActivity()), user.getName(), new AvatarModel(user.getUserPhotoFilePath()));
                    chatHelper.setCreated(System.currentTimeMillis());
                    try {
                        Chat chat = ChatSpice.setChatToDb(chatHelper);
                        try {
                            // Storing the new chat id on the user sends later messages to them
                            // through the reuse branch above; a failure here is printed and the
                            // SMS is still sent.
                            user.setChatId(chat.getId());
                            user.update();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        sendSMS(chat, messageText, goIntoSMSchat);
                    } catch (DBWritingException e) {
                        e.printStackTrace();
                        chatCreationFailed = true;
                        Toast.makeText(getContext(), user.getName() + ": " + getString(R.string.e_sms_sending_error), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        // Unless a local chat could not be created, the screen closes right after the requests are
        // queued, before any SMS result arrives.
        if (onlyNonZiptContacts && !chatCreationFailed) {
            etMessageText.setText("");
            etGroupName.setText("");
            ((HomeActivity) getActivity()).closeNewMessage();
        }

    }

    /**
     * Builds the message record with the own phone number, the chat's room id, a random
     * 32-character local id and the current time, then posts the SMS request. Only a result of
     * true stores the message locally, logs analytics, refreshes the home chat list and, when
     * goIntoSMSChat is set, opens the chat.
     */
    private void sendSMS(final Chat chat, final String msg, final boolean goIntoSMSChat) {
        final MessageHelper messageHelper = new MessageHelper();
        messageHelper.userID = GlobalMe.getMe().getMyPhoneNumberWebSocket();
        messageHelper.roomID = chat.getRoomId();
        messageHelper.localID = Tools.generateRandomString(32);
        messageHelper.type = 1;
        messageHelper.message = msg;
        messageHelper.created = System.currentTimeMillis();
        messageHelper.type = 8;

        // Only the text and the room id go into the request; the rest of messageHelper is used for
        // the database record after success.
        SMSApi.SendSMS sendSMSRequest = new SMSApi.SendSMS(getContext(), messageHelper.message, messageHelper.roomID);

        ((BaseActivity) getContext()).getSpiceManager().execute(sendSMSRequest, new CustomSpiceListener<Boolean>(getActivity(), false) {
            @Override
            public void onRequestSuccess(Boolean isSuccess) {
                super.onRequestSuccess(isSuccess);
                if (isSuccess) {
                    try {
                        MessageSpice.setMessageToDb(messageHelper, chat);
                        ZiptApp.tracker().send(new HitBuilders.EventBuilder("Chat", "Messaging - SMS sent").build());
                        ((HomeActivity) getActivity()).refreshChatList();
                        if (goIntoSMSChat) {
                            // messageText is the field captured in createChat, so it matches msg
                            // for every call made from this class.
                            ChatActivity.startActivity(getContext(), chat, false, messageText);
                        }
                    } catch (DBWritingException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                super.onRequestFailure(spiceException);
            }
        });
    }

    /**
     * Builds a short share link that carries the stored my_phone_number preference under the
     * app_invite feature, and returns the getShortUrl() result directly on the calling thread.
     */
    public String createLink() {
        BranchShortLinkBuilder smsUrlBuilder = new BranchShortLinkBuilder(getActivity())
                .addParameters("phone_number", ZiptApp.getSharedPreferences().getCustomString("my_phone_number"))
                .setFeature("app_invite");

        return smsUrlBuilder.getShortUrl();
    }
}
