/*
 * Shows contacts in a RecyclerView with sticky headers, a search box that filters the adapter, and
 * a letter bar that scrolls the list and highlights the letters of rows in view. getScreenData
 * reads a shared-preference flag, picks getZiptFlowUsers or getFlowUsers on FlowDBHandle, then
 * stores the result in allContacts, passes it to the adapter and rebuilds the letter bar.
 * Pull-to-refresh starts a phone contact sync through PhoneDBHandle, which calls back
 * onPhoneFlowSync. That method sends the list to the web and reloads from the database on success.
 * Two local broadcasts, registered in onResume and removed in onPause, also trigger reloads, and
 * isRefreshStarted keeps a second sync from starting while one is pending.
 */
package com.draronia.zipt.fragments.typeHome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.draronia.zipt.R;
import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.adapters.ContactsAdapter;
import com.draronia.zipt.database.dao.FlowDBHandle;
import com.draronia.zipt.database.dao.PhoneDBHandle;
import com.draronia.zipt.database.models.Users;
import com.draronia.zipt.dialogs.ErrorDialog;
import com.draronia.zipt.extendables.BaseActivity;
import com.draronia.zipt.files.ProfilePhotoHandle;
import com.draronia.zipt.networking.api.UsersApi;
import com.draronia.zipt.networking.spice.CustomSpiceListener;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends Fragment implements PhoneDBHandle.OnPhoneFlowSync {

    private ContactsAdapter mContactsAdapter;
    private RecyclerView mRecyclerViewContacts;
    private EditText etSearchContacts;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Letter TextViews in the same order as the bar's children, used only for hit testing touches
     * on the bar.
     */
    List<TextView> alphaCoords = new ArrayList<>();
    LinearLayout alphaLayout;
    /**
     * Reassigned on each scroll to a subList view of allContacts, so it always reflects the list
     * held at that moment.
     */
    List<Users> visibleContacts = new ArrayList<>();
    /**
     * Distinct first letters of the fully visible rows, cleared and refilled on every scroll
     * update.
     */
    List<String> visibleAplhabet = new ArrayList<>();
    /**
     * Replaced by reference in each database callback, and the same list object is given to the
     * adapter.
     */
    List<Users> allContacts = new ArrayList<>();

    /**
     * Set only after a sync call returns without throwing. Cleared when a database reload
     * finishes, when the sync returns a null list, or when the web sync fails.
     */
    boolean isRefreshStarted = false;

    public ContactsFragment() {
        // Required empty public constructor
    }

    public static ContactsFragment newInstance() {
        ContactsFragment fragment = new ContactsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_contacts, container, false);

        mRecyclerViewContacts = (RecyclerView) rootView.findViewById(R.id.recycler_view_contacts);
        etSearchContacts = (EditText) rootView.findViewById(R.id.et_contacts_search);
        alphaLayout = (LinearLayout) rootView.findViewById(R.id.alphabet_layout_contacts);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);

        mContactsAdapter = new ContactsAdapter(getContext(), getActivity(), getChildFragmentManager());
        mContactsAdapter.setAdapterType(0);
        mRecyclerViewContacts.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerViewContacts.setAdapter(mContactsAdapter);
        mRecyclerViewContacts.addItemDecoration(new StickyRecyclerHeadersDecoration(mContactsAdapter));
        etSearchContacts.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty query resets the filter with "" and shows the letter bar again. A
                // non-empty one makes the bar INVISIBLE, which keeps its layout space but hides
                // it.
                if (TextUtils.isEmpty(s)) {
                    mContactsAdapter.getFilter().filter("");
                    alphaLayout.setVisibility(View.VISIBLE);
                }
                else {
                    mContactsAdapter.getFilter().filter(s);
                    alphaLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        mRecyclerViewContacts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only rows fully on screen count, so a partly scrolled-off top row does not light
                // its letter.
                int first = ((LinearLayoutManager) mRecyclerViewContacts.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                int last = ((LinearLayoutManager) mRecyclerViewContacts.getLayoutManager()).findLastCompletelyVisibleItemPosition();

                // When no row is fully visible, both positions are RecyclerView.NO_POSITION (-1)
                // and the update is skipped. With one fully visible row, first equals last and that
                // row's letter is highlighted.
                if (first != RecyclerView.NO_POSITION && last >= first) {
                    // The end index of subList is exclusive, so one is added to include the last
                    // fully visible row: first=3, last=7 takes rows 3 to 7. The positions are used
                    // as indices into allContacts.
                    visibleContacts = allContacts.subList(first, last + 1);
                    visibleAplhabet.clear();

                    for (int i = 0; i < visibleContacts.size(); i++) {
                        try {
                            // Takes the uppercased first character. A null or empty name throws,
                            // and the catch skips that row, so it adds no letter.
                            String s = visibleContacts.get(i).getName().substring(0, 1).toUpperCase();
                            // Keeps letters distinct: names "anna", "Bob", "alex" give ["A", "B"].
                            if (!visibleAplhabet.contains(s))
                                visibleAplhabet.add(s);
                        } catch (Exception e) {
                            //NOP
                        }
                    }

                    setAlphabetColor(visibleAplhabet);
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContacts();
            }
        });

        // Reloads on a settings broadcast, so a changed preference flag takes effect without
        // recreating the view.
        changeSettingsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getScreenData();
            }
        };

        refreshContactsView = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // While the search box has text, the broadcast is ignored and the list keeps its
                // current data.
                if(etSearchContacts.getText().toString().length() == 0)
                    getScreenData();
            }
        };

        // Runs last so the adapter and the letter bar exist before the asynchronous callback uses
        // them. The receivers built above are only registered later, in onResume.
        getScreenData();

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The flag is read on every call, so each reload uses the current setting.
     */
    private void getScreenData() {
        if (ZiptApp.getSharedPreferences().getCustomBoolean("showOnlyZiptUsersSettingsKey"))
            getZiptUsers();
        else
            getUsers();
    }

    private BroadcastReceiver changeSettingsReceiver;
    private BroadcastReceiver refreshContactsView;

    @Override
    public void onResume() {
        super.onResume();
        // Receivers are active only between onResume and onPause, so broadcasts sent while paused
        // are missed. The action strings must match those used by the senders.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(changeSettingsReceiver, new IntentFilter("action_change_settings"));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshContactsView, new IntentFilter("ContactsHaveBeenUpdated"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(changeSettingsReceiver);

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshContactsView);
    }

    /**
     * Must run after the adapter has its data, since it reads getItemCount and getSections to
     * build one inflated row per section.
     */
    private void setAlphabet() {
        // The old letter bar and its touch listener are always cleared; with two items or fewer,
        // no new bar is built.
        alphaLayout.removeAllViews();
        alphaCoords.clear();
        alphaLayout.setOnTouchListener(null);
        if (mContactsAdapter.getItemCount() > 2) {
            for (String c : mContactsAdapter.getSections()) {
                // Checked per letter because this runs from a database callback after the activity
                // may have gone. Returning here leaves a partly built bar with no touch listener.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_text_view, null, false);
                TextView text = (TextView) view.findViewById(R.id.alpha_letter);
                text.setText(c);
                alphaLayout.addView(view);
            }

            int childCount = alphaLayout.getChildCount();

            for (int i = 0; i < childCount; i++) {
                // Assumes the root of layout_text_view is a RelativeLayout; any other root would
                // throw a ClassCastException here and in setAlphabetColor.
                RelativeLayout childLayout = (RelativeLayout) alphaLayout.getChildAt(i);

                TextView child = (TextView) childLayout.findViewById(R.id.alpha_letter);

                alphaCoords.add(child);
            }

            alphaLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // DOWN and MOVE both jump to the letter under the finger, so dragging along
                    // the bar scrolls continuously. Returning true on DOWN lets the view keep
                    // getting the MOVE events. UP is consumed with no action, and other actions
                    // are not consumed.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Raw coordinates are screen-based, which matches the
                            // getLocationOnScreen values used for the hit test.
                            getPressedLetter(event.getRawY(), event.getRawX());
                            return true;
                        case MotionEvent.ACTION_UP:

                            return true;
                        case MotionEvent.ACTION_MOVE:
                            getPressedLetter(event.getRawY(), event.getRawX());
                            return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Tests the touch against each letter's screen rectangle and scrolls to the first match only.
     * The bounds are strict: a letter at x=1000, y=300, width 40, height 50 matches (1020, 320)
     * but not (1020, 350), and a touch in a gap between letters does nothing.
     */
    private void getPressedLetter(float eventY, float eventX) {
        for (TextView view : alphaCoords) {

            int[] location = new int[2];

            view.getLocationOnScreen(location);

            int viewX = location[0];
            int viewY = location[1];

            if (eventX > viewX && eventX < viewX + view.getWidth() && eventY > viewY && eventY < viewY + view.getHeight()) {
                // The adapter maps the letter to the list position to scroll to.
                int position = mContactsAdapter.getPositionForLetter(view.getText().toString());
                mRecyclerViewContacts.smoothScrollToPosition(position);
                break;
            }
        }
    }

    /**
     * Colors each bar letter with R.color.zipt if it appears in visibleItems and gray otherwise,
     * so letters that scroll out of view are reset.
     */
    private void setAlphabetColor(List<String> visibleItems) {
        int childCount = alphaLayout.getChildCount();

        for (int i = 0; i < childCount; i++) {
            RelativeLayout childLayout = (RelativeLayout) alphaLayout.getChildAt(i);

            TextView child = (TextView) childLayout.findViewById(R.id.alpha_letter);

            boolean isFind = false;

            for (String c : visibleItems) {
                if (child.getText().equals(c)) {
                    child.setTextColor(getResources().getColor(R.color.zipt));
                    isFind = true;
                    break;
                }

                isFind = false;
            }

            if (!isFind)
                child.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    /**
     * The callback replaces allContacts, feeds the adapter, rebuilds the letter bar and clears the
     * refresh guard. getZiptUsers does the same with the other query.
     */
    private void getUsers() {
        FlowDBHandle.getInstance().getFlowUsers(new FlowDBHandle.OnUsersDataFetched() {
            @Override
            public void onUsersDataFetched(List<Users> dfData) {
                allContacts = dfData;
                mContactsAdapter.setData(allContacts);
                setAlphabet();
                isRefreshStarted = false;
            }
        });
    }

    private void getZiptUsers() {
        FlowDBHandle.getInstance().getZiptFlowUsers(new FlowDBHandle.OnUsersDataFetched() {
            @Override
            public void onUsersDataFetched(List<Users> dfData) {
                allContacts = dfData;
                mContactsAdapter.setData(allContacts);
                setAlphabet();
                isRefreshStarted = false;
            }
        });
    }

    /**
     * The swipe spinner is stopped at once, so it does not track the sync. The guard is set only
     * if syncPhoneContacts returns normally; an exception, including a failed BaseActivity cast,
     * leaves it false so the next pull can retry.
     */
    private void refreshContacts() {
        swipeRefreshLayout.setRefreshing(false);

        if (!isRefreshStarted) {
            try {
                PhoneDBHandle.getInstance(getActivity()).syncPhoneContacts(((BaseActivity) getActivity()).getSpiceOfflineManager(), this, getActivity());
                isRefreshStarted = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null list clears the guard but does not return early, so the photo handling and the web
     * request below still run.
     */
    @Override
    public void onPhoneFlowSync(List<Users> localUsersList) {
        if (localUsersList == null) {
            isRefreshStarted = false;
        }

        // Profile photos are handled through the offline spice manager before the contact list
        // goes to the web through the regular one.
        ProfilePhotoHandle.handleQ(((BaseActivity) getActivity()).getSpiceOfflineManager(), getActivity());

        UsersApi.ContactsSyncWeb webSync = new UsersApi.ContactsSyncWeb(localUsersList);
        ((BaseActivity) getActivity()).getSpiceManager().execute(webSync, new CustomSpiceListener<Boolean>(getActivity(), false) {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // The right button retries through refreshContacts. That works because the guard
                // is cleared below before the user can click.
                final ErrorDialog dialog = ErrorDialog.getInstance(ErrorDialog.DialogMode.TWO_BTN, null, null, getString(R.string.e_d_while_web_sync));
                dialog.setButtonLeftText(getString(R.string.dismiss));
                dialog.setButtonLeftListener(new ErrorDialog.ButtonLeftListener() {
                    @Override
                    public void onLeftBtnClick() {
                        dialog.dismiss();
                    }
                });
                dialog.setButtonRightListener(new ErrorDialog.ButtonRightListener() {
                    @Override
                    public void onRightBtnClick() {
                        refreshContacts();
                        dialog.dismiss();
                    }
                });
                dialog.show(getFragmentManager(), ErrorDialog.TAG);

                isRefreshStarted = false;
            }

            @Override
            public void onRequestSuccess(Boolean aBoolean) {
                super.onRequestSuccess(aBoolean);

                // On success the list is reloaded with the current preference flag, and that
                // reload's callback clears the guard.
                if (ZiptApp.getSharedPreferences().getCustomBoolean("showOnlyZiptUsersSettingsKey"))
                    getZiptUsers();
                else
                    getUsers();
            }
        });
    }
}
