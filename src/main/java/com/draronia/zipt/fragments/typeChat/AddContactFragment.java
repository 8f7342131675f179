/*
 * Lets the user pick contacts and add them as members of an existing chat room. Chosen contacts
 * appear as tokens in the completion view. Tapping a row in the contact list toggles its token,
 * and typing in the field filters that list. The list is loaded from the local user store, minus
 * anyone whose number matches a current member. Tapping the add label sends the chosen users to
 * the server. On success, type 1 renames the conversation and opens it, while type 2 hands control
 * back to the host activity, which must implement OnClickListener.
 */
package com.draronia.zipt.fragments.typeChat;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.tokenautocomplete.TokenCompleteTextView;
import com.draronia.zipt.ChatActivity;
import com.draronia.zipt.R;
import com.draronia.zipt.adapters.ContactsAdapter;
import com.draronia.zipt.database.dao.FlowDBHandle;
import com.draronia.zipt.database.models.Chat;
import com.draronia.zipt.database.models.Numbers;
import com.draronia.zipt.database.models.Users;
import com.draronia.zipt.database.spice.ChatSpice;
import com.draronia.zipt.extendables.BaseActivity;
import com.draronia.zipt.extendables.BaseFragment;
import com.draronia.zipt.models.ChatMemberUser;
import com.draronia.zipt.models.chat.ConversationDefaultModel;
import com.draronia.zipt.networking.api.chat.ConversationApi;
import com.draronia.zipt.networking.spice.CustomSpiceListener;
import com.draronia.zipt.utils.Tools;
import com.draronia.zipt.views.ContactsCompletionView;

import java.util.ArrayList;
import java.util.List;

/**
 * Add member at group chat
 */
public class AddContactFragment extends BaseFragment implements ContactsAdapter.onContactClickListener, TokenCompleteTextView.TokenListener, View.OnClickListener{

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_ROOM_ID = "roomId";
    private static final String ARG_CHAT_TYPE = "chatType";
    private String roomId;
    private int chatType;
    /**
     * getUsers reads this chat's members during onCreateView, so it must be set by then, either
     * from the room id argument or through setChat.
     */
    private Chat chat;
    private List<ChatMemberUser> chatMemberUserList;
    private RecyclerView mRecyclerViewContacts;
    private ContactsCompletionView ccvMessageRecipient;
    private ContactsAdapter mContactsAdapter;
    /**
     * Users offered in the list. It starts empty, is replaced by the fetched data in getUsers, and
     * shrinks as users are sent to the chat.
     */
    List<Users> allContacts = new ArrayList<>();
    private TextView txtAdd;

    /**
     * Host activity, set in onAttach and cleared in onDetach. The type 2 success path checks it
     * for null because the request can finish after the fragment is detached.
     */
    private OnClickListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Keeps room id and chat type in the arguments bundle so onCreate can read them again after
     * the fragment is re-created.
     */
    public static AddContactFragment newInstance(String roomId, int type) {
        AddContactFragment fragment = new AddContactFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ROOM_ID, roomId);
        args.putInt(ARG_CHAT_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            roomId = getArguments().getString(ARG_ROOM_ID);
            chatType = getArguments().getInt(ARG_CHAT_TYPE);
            chat = ChatSpice.getChatByRoomId(roomId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_contact, container, false);
        mRecyclerViewContacts = (RecyclerView) rootView.findViewById(R.id.recycler_view_contacts);
        ccvMessageRecipient = (ContactsCompletionView) rootView.findViewById(R.id.ccv_message_recipients);
        txtAdd = (TextView) rootView.findViewById(R.id.txt_add);

        // Stays hidden until onTokenAdded sees at least one token.
        txtAdd.setVisibility(View.INVISIBLE);

        mContactsAdapter = new ContactsAdapter(getContext(),getActivity(),getChildFragmentManager());
        mContactsAdapter.setAdapterType(2);
        mContactsAdapter.setContactClickListener(this);

        mRecyclerViewContacts.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerViewContacts.setAdapter(mContactsAdapter);

        // The fetch is asynchronous. The adapter is attached before this call so that setData can
        // fill the list whenever the data arrives.
        getUsers();
        Users[] emptyArray = {};
        // The dropdown adapter is given no items, so suggestions come only from the recycler list
        // below the field.
        ArrayAdapter<Users> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, emptyArray);
        ccvMessageRecipient.setAdapter(adapter);
        // Duplicates are rejected here, and onContactClick also removes a token when its contact
        // is clicked again.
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
                // An empty field clears the filter, so the whole list shows again.
                if(TextUtils.isEmpty(s)){
                    mContactsAdapter.getFilter().filter("");
                }else {
                    // The field text has the keyPeople string, spaces and commas removed before
                    // filtering, so "Ann, " filters on "Ann".
                    String search = s.toString().replace(getResources().getString(R.string.keyPeople) , "").replace(" ","").replace(",","");
                    mContactsAdapter.getFilter().filter(search);
                }
            }
        });

        txtAdd.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onContactClick(Users contact) {
        final List<Users> contactList = ccvMessageRecipient.getObjects();
        for (Users existingContact : contactList) {
            if (existingContact.getId() == contact.getId()) {
                String existingContactPhone = Tools.getFirstMobile(existingContact, getBaseActivity());
                String clickedContactPhone = Tools.getFirstMobile(contact, getBaseActivity());
                if(existingContactPhone.equals(clickedContactPhone)){
                    ccvMessageRecipient.removeObject(existingContact);
                    return;
                }
            }
        }
        if (contactList.contains(contact)) {
            ccvMessageRecipient.removeObject(contact);
        } else {
            ccvMessageRecipient.addObject(contact);
        }
    }

    @Override
    public void onTokenAdded(Object token) {
        final List<Users> contactList = ccvMessageRecipient.getObjects();
        if (contactList.size() > 0) {
            txtAdd.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTokenRemoved(Object token) {
        // Clears the removed user's selected flag and redraws the rows so the list matches the
        // tokens. The add label is hidden again when the last token goes.
        Users contact = (Users) token;
        contact.setSelected(false);
        mContactsAdapter.notifyDataSetChanged();
        final List<Users> contactList = ccvMessageRecipient.getObjects();
        if (contactList.size() == 0) {
            txtAdd.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // txt_add is the only view with this listener.
        switch (v.getId()) {
            case R.id.txt_add:
                addUsersToChat();
                break;
        }
    }

    /**
     * Replaces the chat looked up in onCreate. It only affects member filtering if it is called
     * before getUsers runs in onCreateView.
     */
    public void setChat(Chat chat) {
        this.chat = chat;
    }

    /**
     * Drops every user who has any number equal to a member's phone number id. For example, a
     * member with id "123" removes a user with numbers "555" and "123". If the member list is
     * null, all users are shown.
     */
    public void getUsers(){
        chatMemberUserList = chat.getChatMembers();
        FlowDBHandle.getInstance().getZiptFlowUsers(new FlowDBHandle.OnUsersDataFetched() {
            @Override
            public void onUsersDataFetched(List<Users> dfData) {
                allContacts = dfData;
                if (chatMemberUserList != null) {
                    // Users to drop are collected first and removed after the loops, because the
                    // list being iterated cannot be changed. If two members match one user, that
                    // user is listed twice, and the second remove finds nothing.
                    List<Users> usersForRemove = new ArrayList<>();
                    for (ChatMemberUser member : chatMemberUserList) {
                        for (Users flowUser : allContacts) {
                            List<Numbers> flowUserMobiles = flowUser.getNumbers();
                            for(Numbers flowUserMobile : flowUserMobiles){
                                if(member.getPhoneNumberId().equals(flowUserMobile.getNumber())){
                                    usersForRemove.add(flowUser);
                                    // This break only leaves the loop over numbers, so the same
                                    // user is still checked against the remaining members.
                                    break;
                                }
                            }
                        }
                    }
                    for(Users removeUser : usersForRemove){
                        allContacts.remove(removeUser);
                    }
                }
                mContactsAdapter.setData(allContacts);
            }
        });
    }

    private void addUsersToChat(){
        // The tokens are read before clear(). The chosen users leave the local list and the field
        // before the server replies, so they stay out of the list even if the request fails.
        final List<Users> contactList = ccvMessageRecipient.getObjects();
        for(Users user : contactList){
            allContacts.remove(user);
        }
        mContactsAdapter.setData(allContacts);
        ccvMessageRecipient.clear();

        ConversationApi.AddMemberToConversation addMemberToConversation =
                new ConversationApi.AddMemberToConversation(roomId, contactList, chatType);
        ((BaseActivity) getActivity()).getSpiceManager().execute(addMemberToConversation, new CustomSpiceListener<Chat>(getActivity()) {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Failure handling is left entirely to CustomSpiceListener.
                super.onRequestFailure(spiceException);
            }

            @Override
            public void onRequestSuccess(final Chat chat) {
                super.onRequestSuccess(chat);
                // For type 1, a second request names the conversation keyNewgroup. On success, the
                // name is also set on the returned chat, ChatActivity is opened with it, and the
                // host activity is finished.
                if (chatType == 1) {
                    final ConversationApi.UpdateConversation updateConversation =
                            new ConversationApi.UpdateConversation(getString(R.string.keyNewgroup), "",chat.getRoomId());
                    ((BaseActivity) getActivity()).getSpiceManager().execute(updateConversation, new CustomSpiceListener<ConversationDefaultModel>(getActivity()) {
                        @Override
                        public void onRequestSuccess(ConversationDefaultModel conversationDefaultModel) {
                            super.onRequestSuccess(conversationDefaultModel);
                            chat.setName(getString(R.string.keyNewgroup));
                            ChatActivity.startActivity(getActivity(), chat, true, "");
                            getActivity().finish();
                        }
                    });
                } else if (chatType == 2) {
                    // For type 2, the host decides what happens next. Nothing is called if the
                    // fragment has already been detached.
                    if (mListener != null) {
                        mListener.onFinishAddingContacts();
                    }
                }
            }
        });
    }

    /**
     * Contract the host activity must fulfil, enforced in onAttach.
     */
    public interface OnClickListener {
        void onFinishAddingContacts();
    }
}
