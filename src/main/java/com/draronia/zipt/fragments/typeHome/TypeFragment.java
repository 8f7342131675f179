/*
 * Shows chats in a vertical list, optionally filtered by search text, and keeps the list current.
 * Every list shown comes from a ChatSpice database callback, which applies the hiding rules and
 * then updates the empty-state text and the adapter. A server fetch through the host
 * HomeActivity's spice manager, a local broadcast, or onResume only ends in another database
 * reload that uses whatever search text is present. Opening and closing search only swap the icon
 * and underline views; the text watcher does the filtering. The host activity must be a
 * HomeActivity.
 */
package com.draronia.zipt.fragments.typeHome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.draronia.zipt.HomeActivity;
import com.draronia.zipt.R;
import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.adapters.ChatsAdapter;
import com.draronia.zipt.database.models.Chat;
import com.draronia.zipt.database.models.GlobalMe;
import com.draronia.zipt.database.spice.ChatSpice;
import com.draronia.zipt.models.chat.ConversationListModel;
import com.draronia.zipt.networking.api.chat.ConversationApi;
import com.draronia.zipt.networking.spice.CustomSpiceListener;
import com.draronia.zipt.utils.Tools;
import com.draronia.zipt.views.fonts.EditTextHelveticaThin;
import com.draronia.zipt.views.fonts.TextViewHelveticaThin;

import java.util.ArrayList;
import java.util.List;

public class TypeFragment extends Fragment implements View.OnClickListener {

    /**
     * Created once in onCreate, so it survives view recreation; each onCreateView attaches this
     * same instance to the new RecyclerView.
     */
    private ChatsAdapter mChatsAdapter;

    private RecyclerView recyclerView;
    private RelativeLayout rlSearch;
    private EditTextHelveticaThin etSearch;
    private TextViewHelveticaThin tvNoChats;
    private ImageButton imgBtnSearch;
    private ImageButton btnCloseSearch;
    private View viewBottomActive;
    private View viewBottomNotActive;

    /**
     * Built in onCreateView and registered only between onResume and onPause, so pushes sent while
     * paused are missed; the fetch in onResume makes up for them.
     */
    private BroadcastReceiver receiver;

    public static TypeFragment newInstance() {
        return new TypeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChatsAdapter = new ChatsAdapter(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_type, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_chats);
        rlSearch = (RelativeLayout) rootView.findViewById(R.id.rl_search);
        btnCloseSearch = (ImageButton) rootView.findViewById(R.id.btn_close_search);
        etSearch = (EditTextHelveticaThin) rootView.findViewById(R.id.et_search);
        tvNoChats = (TextViewHelveticaThin) rootView.findViewById(R.id.no_chats);
        imgBtnSearch = (ImageButton) rootView.findViewById(R.id.img_btn_search);
        viewBottomActive = rootView.findViewById(R.id.view_bottom_active);
        viewBottomNotActive = rootView.findViewById(R.id.view_bottom_not_active);

        btnCloseSearch.setOnClickListener(this);
        rootView.findViewById(R.id.rl_search_not_active).setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mChatsAdapter);

        // Shows the cached list at once and then asks the server; the server callback reloads from
        // the database again, so the list can be set twice in a row.
        getChatListFromDb();
        getChatListFromServer();

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text, including the clear done by closeSearch, restores the full list. Any
                // other text, such as "an", goes through the search query, which uses the same
                // hiding rules.
                if (TextUtils.isEmpty(s))
                    getChatListFromDb();
                else
                    getSearchChatListFromDb(s.toString());
            }
        });

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getChatListFromServer();
            }
        };

        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Only gaining focus opens search; the focus loss caused by closeSearch's
                // clearFocus leaves the closed state alone.
                if(b)
                    openSearch();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action string must match the one the sender broadcasts; the receiver only starts a
        // server fetch.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter("action_push_new_message_intent"));
        // Reloads with the current search text, so a filter typed before the pause is kept.
        if (TextUtils.isEmpty(etSearch.getText().toString()))
            getChatListFromDb();
        else
            getSearchChatListFromDb(etSearch.getText().toString());

        getChatListFromServer();

        Tools.hideKeyboard(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close_search:
                closeSearch();
                break;
            case R.id.rl_search_not_active:
                openSearch();
                break;
        }
    }

    private void openSearch() {

        imgBtnSearch.setImageResource(R.drawable.ic_search_color);
        viewBottomActive.setVisibility(View.VISIBLE);
        viewBottomNotActive.setVisibility(View.GONE);
        btnCloseSearch.setVisibility(View.VISIBLE);
    }

    private void closeSearch() {
        // Setting empty text fires afterTextChanged, which reloads the unfiltered list.
        etSearch.setText("");
        Tools.hideKeyboard(getContext());

        imgBtnSearch.setImageResource(R.drawable.ic_search);
        viewBottomActive.setVisibility(View.GONE);
        viewBottomNotActive.setVisibility(View.VISIBLE);
        btnCloseSearch.setVisibility(View.GONE);

        // Clearing focus from the whole window drops etSearch's focus, so tapping the field again
        // fires the focus listener and reopens search.
        getActivity().getWindow().getDecorView().clearFocus();
    }

    public void getChatListFromDb() {
        ChatSpice.getAllChatList(new ChatSpice.OnChatListFetched() {
            @Override
            public void onChatListFetched(List<Chat> chatList) {
                // Set only by chats that survive the hiding rules below.
                boolean haveSomethingUnread = false;
                // check some chat for delete
                List<Chat> chatsForDelete = new ArrayList<Chat>();
                for (Chat chat : chatList) {
                    // A chat is hidden if its last change is not newer than its deletion time, if
                    // it has fewer than two members, or if it was last changed at or before the
                    // registration timestamp. Example: registration 600; a chat with modified 500
                    // is hidden, while one with modified 700, deletedAt 0, three members and
                    // unread 2 is kept and sets the flag. The registration value must parse as a
                    // long, or parseLong throws inside the callback.
                    if (chat.getModified() <= chat.getDeletedAt() || chat.getChatMembers().size()<2 || chat.getModified() <= Long.parseLong(GlobalMe.getMe().getRegistrationTimestamp())) {
                        chatsForDelete.add(chat);
                    } else if (chat.getUnreadCount() > 0) {
                        haveSomethingUnread = true;
                    }
                }
                chatList.removeAll(chatsForDelete);


                // Stored before HomeActivity.initChatNew is called; that call is skipped while the
                // fragment is detached.
                ZiptApp.getSharedPreferences().setCustomBoolean("isSomethingNewOnChat", haveSomethingUnread);
                if (getActivity() != null)
                    ((HomeActivity) getActivity()).initChatNew();

                checkChats(chatList);

                mChatsAdapter.setData(chatList);
            }
        });
    }

    private void getChatListFromServer() {
        ConversationApi.GetConversationList getConversationList = new ConversationApi.GetConversationList();
        ((HomeActivity) getActivity()).getSpiceManager().execute(getConversationList, new CustomSpiceListener<ConversationListModel>(getActivity(), false) {
            @Override
            public void onRequestSuccess(ConversationListModel conversationListModel) {
                super.onRequestSuccess(conversationListModel);

                // The response model is not read here; the visible list is always rebuilt from the
                // local database with the current search text.
                if (TextUtils.isEmpty(etSearch.getText().toString()))
                    getChatListFromDb();
                else
                    getSearchChatListFromDb(etSearch.getText().toString());
            }
        });
    }

    private void getSearchChatListFromDb(String searchText) {
        ChatSpice.getSearchChatList(searchText, new ChatSpice.OnChatListFetched() {
            @Override
            public void onChatListFetched(List<Chat> chatList) {
                // Search results use the same hiding rules and empty-state toggle, but leave the
                // unread flag alone.
                List<Chat> chatsForDelete = new ArrayList<Chat>();
                for (Chat chat : chatList) {
                    if (chat.getModified() <= chat.getDeletedAt() || chat.getChatMembers().size()<2 || chat.getModified() <= Long.parseLong(GlobalMe.getMe().getRegistrationTimestamp())) {
                        chatsForDelete.add(chat);
                    }
                }
                chatList.removeAll(chatsForDelete);

                checkChats(chatList);

                mChatsAdapter.setData(chatList);
            }
        });
    }

    /**
     * An empty list, for example after every chat was hidden, hides the RecyclerView and shows the
     * no-chats text instead.
     */
    public void checkChats(List<Chat> chatList) {
        if (chatList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            tvNoChats.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            tvNoChats.setVisibility(View.GONE);
        }
    }
}
