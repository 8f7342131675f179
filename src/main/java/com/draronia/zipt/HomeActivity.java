/*
 * Runs the signed-in home screen around three containers: fl_home_container holds the three tab
 * fragments, fl_sidebar_container holds at most one side-bar page, and fl_new_message holds the
 * new-message overlay. currentTab is the tab fragment that is showing; showTab hides it and shows
 * the new one. A side-bar page hides the whole tab layout until showHomeLayout removes the page.
 * Side-bar highlighting always follows the same order, setAllInactive and then setItemActive on
 * one entry. A MoPub rewarded video is loaded at creation, its readiness is kept in
 * isMopubVideoReady, and closing it opens AskActivity for the ambassador last passed to
 * setAmbassadorGlobal.
 */
package com.draronia.zipt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.draronia.zipt.ambassadors.AskActivity;
import com.draronia.zipt.ambassadors.DiscoverActivity;
import com.draronia.zipt.ambassadors.ProfileActivity;
import com.draronia.zipt.ambassadors.QuestionsAndNewsActivity;
import com.draronia.zipt.ambassadors.models.Ambassador;
import com.draronia.zipt.dialogs.GetBonusDialog;
import com.draronia.zipt.extendables.BaseActivity;
import com.draronia.zipt.fragments.typeHome.ContactsFragment;
import com.draronia.zipt.fragments.typeHome.DiscoverFragment2;
import com.draronia.zipt.fragments.typeHome.NewMessageFragment;
import com.draronia.zipt.fragments.typeHome.TypeFragment;
import com.draronia.zipt.fragments.typeSidebar.BundlesFragment;
import com.draronia.zipt.fragments.typeSidebar.SettingsFragment;
import com.draronia.zipt.fragments.typeSidebar.SupportFragment;
import com.draronia.zipt.fragments.typeSidebar.TopUp2Fragment;
import com.draronia.zipt.utils.Tools;

import java.util.Set;

/**
 * Home screen of a signed-up user: the chats, contacts and discover tabs, a new-message overlay,
 * and a side bar whose pages (top up, bundles, settings, support) replace the tabs until home is
 * chosen again. Notifications open it with extras saying what to show first.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Ad unit used for the first load in onCreate and for the reload after each closed video.
     */
    private static final String REWARDED_AD_UNIT_ID = "YOUR_MOPUB_REWARDED_AD_UNIT_ID";

    private DrawerLayout drawerLayout;
    private View llHomeLayout;
    private View flSidebarContainer;
    private View flNewMessage;
    private View viewChatNew;
    private TextView tabContacts, tabDiscover;
    private View tabChats;
    private TextView sidebarHome, sidebarTopUp, sidebarBundles, sidebarSettings, sidebarSupport;

    private TypeFragment typeFragment;
    private ContactsFragment contactsFragment;
    private DiscoverFragment2 discoverFragment;
    /**
     * Always one of the three tab fragments. It starts as typeFragment and is re-derived from
     * hidden state after recreation.
     */
    private Fragment currentTab;

    /**
     * Set true only by a load success and cleared on a load failure or a closed video; others read
     * it through isMopubVideoReady().
     */
    private boolean isMopubVideoReady = false;
    /**
     * Null until setAmbassadorGlobal is called; read when a rewarded video closes.
     */
    private Ambassador ambassadorGlobal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The listener is registered before loadRewardedVideo, so the result of this first load
        // reaches it.
        MoPub.initializeRewardedVideo(this);
        MoPub.onCreate(this);
        MoPub.setRewardedVideoListener(rewardedVideoListener);
        MoPub.loadRewardedVideo(REWARDED_AD_UNIT_ID);

        Tools.setStatusBarPadding(findViewById(R.id.ll_title), this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        llHomeLayout = findViewById(R.id.ll_home_layout);
        flSidebarContainer = findViewById(R.id.fl_sidebar_container);
        flNewMessage = findViewById(R.id.fl_new_message);
        viewChatNew = findViewById(R.id.view_chat_new);
        tabChats = findViewById(R.id.tab_chats);
        tabContacts = (TextView) findViewById(R.id.tab_contacts);
        tabDiscover = (TextView) findViewById(R.id.tab_discover);
        sidebarHome = (TextView) findViewById(R.id.sidebar_home);
        sidebarTopUp = (TextView) findViewById(R.id.sidebar_top_up);
        sidebarBundles = (TextView) findViewById(R.id.sidebar_bundles);
        sidebarSettings = (TextView) findViewById(R.id.sidebar_settings);
        sidebarSupport = (TextView) findViewById(R.id.sidebar_support);

        findViewById(R.id.btn_menu).setOnClickListener(this);
        findViewById(R.id.btn_new_message).setOnClickListener(this);
        tabChats.setOnClickListener(this);
        tabContacts.setOnClickListener(this);
        tabDiscover.setOnClickListener(this);
        sidebarHome.setOnClickListener(this);
        sidebarTopUp.setOnClickListener(this);
        sidebarBundles.setOnClickListener(this);
        sidebarSettings.setOnClickListener(this);
        sidebarSupport.setOnClickListener(this);

        // The three tabs stay added and are only shown or hidden, so each keeps its list and
        // receivers while another tab is up.
        if (savedInstanceState == null) {
            typeFragment = TypeFragment.newInstance();
            contactsFragment = ContactsFragment.newInstance();
            discoverFragment = DiscoverFragment2.newInstance();
            // Each tag is Class.toString(), for example "class
            // com.draronia.zipt.fragments.typeHome.TypeFragment". The restore branch must look the
            // tabs up with that same form.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_home_container, typeFragment, typeFragment.getClass().toString())
                    .add(R.id.fl_home_container, contactsFragment, contactsFragment.getClass().toString())
                    .add(R.id.fl_home_container, discoverFragment, discoverFragment.getClass().toString())
                    .hide(contactsFragment)
                    .hide(discoverFragment)
                    .commit();
            currentTab = typeFragment;
        } else {
            typeFragment = (TypeFragment) getSupportFragmentManager().findFragmentByTag(TypeFragment.class.toString());
            contactsFragment = (ContactsFragment) getSupportFragmentManager().findFragmentByTag(ContactsFragment.class.toString());
            discoverFragment = (DiscoverFragment2) getSupportFragmentManager().findFragmentByTag(DiscoverFragment2.class.toString());
            // The first tab that is not hidden becomes current, checking contacts, then discover,
            // then falling back to chats.
            if (!contactsFragment.isHidden()) {
                currentTab = contactsFragment;
            } else if (!discoverFragment.isHidden()) {
                currentTab = discoverFragment;
            } else {
                currentTab = typeFragment;
            }
        }
        // Home is highlighted first; the check below moves the highlight away again if a side-bar
        // page came back.
        setAllInactive();
        setItemActive(sidebarHome, true);
        setTabActive(currentTab == contactsFragment ? tabContacts : currentTab == discoverFragment ? tabDiscover : tabChats);
        // A side bar page or the new-message overlay restored by the fragment manager shows again.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_sidebar_container) != null) {
            setItemActive(sidebarHome, false);
            hideHomeLayout();
        }
        if (getSupportFragmentManager().findFragmentById(R.id.fl_new_message) != null) {
            flNewMessage.setVisibility(View.VISIBLE);
        }
        // Sets the chats badge from the stored flag.
        initChatNew();

        // Only on a fresh start, so a rotation does not repeat the notification's action.
        if (savedInstanceState == null) {
            handlePushExtras(getIntent().getExtras());
        }
    }

    /**
     * Acts on the extras that PushHandle and CustomLocalyticsReceiver put on their notifications.
     */
    private void handlePushExtras(Bundle extras) {
        if (extras == null)
            return;
        // The flags are checked in this order and only the first one that is set is acted on.
        if (extras.getBoolean("from_push_message")) {
            // The chat screen loads the conversation from the "roomId" extra.
            Intent chatIntent = new Intent(this, ChatActivity.class);
            chatIntent.putExtras(extras);
            startActivity(chatIntent);
        } else if (extras.getBoolean("from_push_bonus")) {
            // The dialog is built from the bonus type and whether the bonus is completed, both
            // taken from the notification.
            GetBonusDialog getBonusDialog = GetBonusDialog.getInstance(extras.getInt("bonus_type"), extras.getBoolean("bonus_completed"));
            getBonusDialog.show(getSupportFragmentManager(), GetBonusDialog.TAG);
        } else if (extras.getBoolean("from_push_missed_call")) {
            // A missed call opens the contacts tab.
            showTab(contactsFragment, tabContacts);
        } else if (extras.getBoolean("action_push_ambassadors_intent")) {
            showTab(discoverFragment, tabDiscover);
            String ambassadorId = extras.getString("AmbassadorId");
            // 104 (new ambassador) names no ambassador; the others open that ambassador's page.
            if (TextUtils.isEmpty(ambassadorId)) {
                DiscoverActivity.StartActivity(this);
            } else {
                QuestionsAndNewsActivity.StartActivity(ambassadorId, this);
            }
        } else if (extras.getBoolean("from_push_localytics")) {
            // Only Screen 4 with a non-empty AmbassadorId does anything; other values leave the
            // chats tab showing.
            if (extras.getInt("Screen") == 4 && !TextUtils.isEmpty(extras.getString("AmbassadorId"))) {
                showTab(discoverFragment, tabDiscover);
                // AskAmbassador 1 opens the ask screen; any other value opens the profile.
                if (extras.getInt("AskAmbassador") == 1) {
                    AskActivity.StartActivity(extras.getString("AmbassadorId"), true, this);
                } else {
                    ProfileActivity.StartActivity(extras.getString("AmbassadorId"), this);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_menu:
                // The side bar slides in from the start edge.
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.btn_new_message:
                openNewMessage();
                break;
            case R.id.tab_chats:
                showTab(typeFragment, tabChats);
                break;
            case R.id.tab_contacts:
                showTab(contactsFragment, tabContacts);
                break;
            case R.id.tab_discover:
                showTab(discoverFragment, tabDiscover);
                break;
            case R.id.sidebar_home:
                setAllInactive();
                setItemActive(sidebarHome, true);
                showHomeLayout();
                break;
            case R.id.sidebar_top_up:
                setAllInactive();
                setItemActive(sidebarTopUp, true);
                // The page is committed first, then the tab layout is swapped for the page
                // container.
                showSidebarPage(TopUp2Fragment.newInstance());
                hideHomeLayout();
                break;
            case R.id.sidebar_bundles:
                setAllInactive();
                // setBundlesActive both highlights the entry and shows the page; only hiding the
                // tabs is left to do here.
                setBundlesActive();
                hideHomeLayout();
                break;
            case R.id.sidebar_settings:
                setAllInactive();
                setSettingsActive();
                hideHomeLayout();
                break;
            case R.id.sidebar_support:
                setAllInactive();
                setItemActive(sidebarSupport, true);
                showSidebarPage(SupportFragment.newInstance());
                hideHomeLayout();
                break;
        }
    }

    private void showTab(Fragment tab, View tabView) {
        // If a side-bar page is up, home comes back first so the chosen tab is not left behind the
        // page.
        if (llHomeLayout.getVisibility() != View.VISIBLE) {
            setAllInactive();
            setItemActive(sidebarHome, true);
            showHomeLayout();
        }
        // Tapping the current tab skips the transaction and only refreshes the highlight and the
        // discover callback.
        if (tab != currentTab) {
            getSupportFragmentManager().beginTransaction().hide(currentTab).show(tab).commit();
            currentTab = tab;
        }
        setTabActive(tabView);
        // Discover is told each time it is shown, including when it is tapped again.
        if (tab == discoverFragment) {
            discoverFragment.onShowHome();
        }
    }

    private void setTabActive(View tabView) {
        // Chats is a plain View and only gets the selected state; the two text tabs also change
        // colour.
        tabChats.setSelected(tabView == tabChats);
        setItemActive(tabContacts, tabView == tabContacts);
        setItemActive(tabDiscover, tabView == tabDiscover);
    }

    private void setItemActive(TextView item, boolean active) {
        item.setSelected(active);
        // Selected entries use R.color.zipt and the others R.color.light_black.
        item.setTextColor(ContextCompat.getColor(this, active ? R.color.zipt : R.color.light_black));
    }

    /**
     * replace keeps at most one page in the container; the drawer is closed so the page can be
     * seen.
     */
    private void showSidebarPage(Fragment page) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_sidebar_container, page, page.getClass().toString())
                .commit();
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    private void showHomeLayout() {
        // Removing the page matters: onCreate treats any fragment still in this container as a
        // page to restore and would hide the tabs again.
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.fl_sidebar_container);
        if (page != null) {
            getSupportFragmentManager().beginTransaction().remove(page).commit();
        }
        flSidebarContainer.setVisibility(View.GONE);
        llHomeLayout.setVisibility(View.VISIBLE);
        drawerLayout.closeDrawer(GravityCompat.START);
        if (currentTab == discoverFragment) {
            discoverFragment.onShowHome();
        }
    }

    /**
     * Clears the highlight of every side bar entry.
     */
    public void setAllInactive() {
        // Touches only side-bar entries; tab highlights are set through setTabActive.
        setItemActive(sidebarHome, false);
        setItemActive(sidebarTopUp, false);
        setItemActive(sidebarBundles, false);
        setItemActive(sidebarSettings, false);
        setItemActive(sidebarSupport, false);
    }

    public void setSettingsActive() {
        // Does not clear other highlights or hide the tabs; onClick calls setAllInactive before
        // this and hideHomeLayout after it.
        setItemActive(sidebarSettings, true);
        showSidebarPage(SettingsFragment.newInstance());
    }

    public void setBundlesActive() {
        // Same contract as setSettingsActive: the caller clears the other entries and hides the
        // tabs.
        setItemActive(sidebarBundles, true);
        showSidebarPage(BundlesFragment.newInstance());
    }

    /**
     * Hides the tabs while a side bar page shows.
     */
    public void hideHomeLayout() {
        // The tab fragments stay added while hidden, so they keep their state until home returns.
        llHomeLayout.setVisibility(View.GONE);
        flSidebarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the chats tab badge when TypeFragment has found an unread chat.
     */
    public void initChatNew() {
        // Reads the "isSomethingNewOnChat" preference each time it is called; onCreate calls it
        // once and others can call it to refresh the badge.
        viewChatNew.setVisibility(ZiptApp.getSharedPreferences().getCustomBoolean("isSomethingNewOnChat") ? View.VISIBLE : View.GONE);
    }

    private void openNewMessage() {
        // A fresh fragment each time, so no recipients are left over from the last one.
        NewMessageFragment newMessageFragment = NewMessageFragment.newInstance();
        // The overlay has its own container, above whatever tab or page is showing.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_new_message, newMessageFragment, newMessageFragment.getClass().toString())
                .commit();
        flNewMessage.setVisibility(View.VISIBLE);
    }

    public void closeNewMessage() {
        // The keyboard is hidden before the overlay goes.
        Tools.hideKeyboard(this);
        flNewMessage.setVisibility(View.GONE);
        Fragment newMessageFragment = getSupportFragmentManager().findFragmentById(R.id.fl_new_message);
        if (newMessageFragment != null) {
            // commitAllowingStateLoss lets the close go through even after the state has been
            // saved, where a plain commit would throw.
            getSupportFragmentManager().beginTransaction().remove(newMessageFragment).commitAllowingStateLoss();
        }
    }

    public void refreshChatList() {
        // Makes the chats tab reload its list from the database.
        typeFragment.getChatListFromDb();
    }

    public boolean isMopubVideoReady() {
        return isMopubVideoReady;
    }

    public void setAmbassadorGlobal(Ambassador ambassadorGlobal) {
        this.ambassadorGlobal = ambassadorGlobal;
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost layer first: the overlay, then the drawer, then a side-bar
        // page. Only on the tabs does it leave the activity.
        if (flNewMessage.getVisibility() == View.VISIBLE) {
            closeNewMessage();
        } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (llHomeLayout.getVisibility() != View.VISIBLE) {
            setAllInactive();
            setItemActive(sidebarHome, true);
            showHomeLayout();
        } else {
            super.onBackPressed();
            // Like every lifecycle callback below, it also forwards the event to MoPub.
            MoPub.onBackPressed(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        MoPub.onStart(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        MoPub.onRestart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MoPub.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MoPub.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        MoPub.onStop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MoPub.onDestroy(this);
    }

    /**
     * A field initializer, so the listener exists before onCreate registers it.
     */
    MoPubRewardedVideoListener rewardedVideoListener = new MoPubRewardedVideoListener() {
        public void onRewardedVideoLoadSuccess(String adUnitId) {
            // The only place where the ready flag becomes true.
            isMopubVideoReady = true;
        }

        public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
            isMopubVideoReady = false;
        }

        public void onRewardedVideoStarted(String adUnitId) {
        }

        public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
        }

        // After the video the ask screen opens for the ambassador DiscoverFragment2 stored, and
        // the next video is loaded.
        public void onRewardedVideoClosed(String adUnitId) {
            // Cleared before the reload; the next load success sets it again.
            isMopubVideoReady = false;
            // Passes whatever was last stored through setAmbassadorGlobal, which is null if
            // nothing was stored.
            AskActivity.StartActivity(ambassadorGlobal, false, HomeActivity.this);
            MoPub.loadRewardedVideo(REWARDED_AD_UNIT_ID);
        }

        public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
        }
    };
}
