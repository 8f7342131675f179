/*
 * Drives the candy store's front screen: a tappable balance view, a banner fragment, and a tab
 * strip over four section fragments. All four sections share one container, and only the selected
 * one is visible. onCreate builds the fragments, or recovers them by tag after recreation, then
 * wires the tabs to showSection, which swaps visibility and records selectedSection. That index is
 * what onStart, onActivityResult and the content-loaded callback act on. Lifecycle steps are
 * reported to CandyStoreLauncher, and a receiver held from onCreate to onDestroy finishes the
 * screen on a close broadcast. Sections call back through the listener methods, and the shown one
 * drives the shared progress bar.
 */
package com.lorlato.android.ui.candystore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;

import com.lorlato.android.PicoManager;
import com.lorlato.android.data.PCStore;
import com.lorlato.android.ui.R;
import com.lorlato.android.utils.PCURLSchemeManager;

/**
 * The store's main screen: the balance, the banners and one tab per store front section. It
 * reports its status to CandyStoreLauncher and closes on the launcher's close broadcast.
 */
public class PCStoreFrontActivity extends ActionBarActivity
        implements PCStoreFrontBaseFragment.StoreFrontFragmentListener, PCStoreFrontBannerFragment.BannerFragmentListener {

    /**
     * Action closeReceiver is registered for; a broadcast with it closes the screen only if it
     * also carries STORE_FRONT_CLOSE set to true.
     */
    public static final String STORE_FRONT_ACTION = "com.lorlato.android.ui.candystore.PCStoreFrontActivity.STORE_FRONT_ACTION";
    /**
     * Boolean extra key; when it is missing or false the screen stays open.
     */
    public static final String STORE_FRONT_CLOSE = "com.lorlato.android.ui.candystore.PCStoreFrontActivity.STORE_FRONT_CLOSE";

    private static final String BANNER_TAG = "banner";
    /**
     * Index-aligned with SECTION_TITLES and sections: index i is both the tab position and the
     * slot whose tag lets onCreate find that fragment again after recreation, so all three, and
     * the constructor list in onCreate, must change together.
     */
    private static final String[] SECTION_TAGS = {"home", "featured", "popular", "most_purchased"};
    private static final int[] SECTION_TITLES = {R.string.pc_storefront_section_home, R.string.section_title_fragment_featured,
            R.string.section_title_fragment_popular, R.string.section_title_fragment_most_purchased};

    PCAccountBalanceView accountBalanceView;
    private View progressBar;
    private PCStoreFrontBannerFragment bannerFragment;
    /**
     * Every slot is filled in onCreate on both paths; onStart, showSection and onActivityResult
     * index into it without null checks.
     */
    private final PCStoreFrontBaseFragment[] sections = new PCStoreFrontBaseFragment[SECTION_TAGS.length];
    /**
     * Index into sections of the visible section; it starts at 0, so a fresh screen shows the home
     * section. After recreation it is rebuilt from which fragment is not hidden, not from the
     * saved bundle.
     */
    int selectedSection;

    BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to false, so a broadcast carrying only the action is ignored.
            if (intent.getBooleanExtra(STORE_FRONT_CLOSE, false)) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_store_front);
        // If the store info is not loaded yet, the activity keeps its default title.
        PCStore storeInfo = PicoManager.getInstance().candyStore().getStoreInfo();
        if (storeInfo != null) {
            setTitle(storeInfo.getName());
        }

        View placeholder = findViewById(R.id.account_balance_placeholder);
        // Swaps the layout placeholder for a real balance view inside the same parent, so
        // accountBalanceView is never null after this line.
        accountBalanceView = PCAccountBalanceView.replaceWithInstance(this, placeholder, (ViewGroup) placeholder.getParent());
        accountBalanceView.setListener(new PCAccountBalanceView.BalanceViewListener() {
            @Override
            public void onTapped(PCAccountBalanceView view) {
                CandyStoreLauncher.getInstance().launchCurrencyView(PCStoreFrontActivity.this);
            }
        });
        progressBar = findViewById(R.id.pc_storefront_progress);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // On a fresh start the fragments are made here; after recreation the fragment manager has
        // already restored them, and adding them again would stack duplicates in the containers.
        if (savedInstanceState == null) {
            bannerFragment = PCStoreFrontBannerFragment.newInstance();
            sections[0] = new PCStoreFrontHomeFragment();
            sections[1] = new PCStoreFrontFeaturedFragment();
            sections[2] = new PCStoreFrontPopularFragment();
            sections[3] = new PCStoreFrontMostPurchasedFragment();
            // Every section is added at once, so each keeps its contents while another is shown.
            FragmentTransaction transaction = fragmentManager.beginTransaction()
                    .add(R.id.pc_storefront_banner_container, bannerFragment, BANNER_TAG);
            for (int i = 0; i < sections.length; i++) {
                transaction.add(R.id.pc_storefront_section_container, sections[i], SECTION_TAGS[i]);
                // With selectedSection still 0 here, sections 1 to 3 are added hidden and only
                // home shows.
                if (i != selectedSection) {
                    transaction.hide(sections[i]);
                }
            }
            transaction.commit();
        } else {
            // Finds the restored fragments by the tags used in the add branch; a tag change breaks
            // this lookup.
            bannerFragment = (PCStoreFrontBannerFragment) fragmentManager.findFragmentByTag(BANNER_TAG);
            for (int i = 0; i < sections.length; i++) {
                sections[i] = (PCStoreFrontBaseFragment) fragmentManager.findFragmentByTag(SECTION_TAGS[i]);
                // Restores the selection from visibility: if featured was shown before rotation,
                // sections[1] is the one not hidden, so selectedSection becomes 1.
                if (!sections[i].isHidden()) {
                    selectedSection = i;
                }
            }
        }

        TabLayout tabs = (TabLayout) findViewById(R.id.pc_storefront_tabs);
        for (int i = 0; i < sections.length; i++) {
            // The second argument selects the tab of the visible section as it is added, so the
            // strip matches the fragments. Because the listener is attached afterwards, this
            // initial selection does not call showSection.
            tabs.addTab(tabs.newTab().setText(SECTION_TITLES[i]), i == selectedSection);
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions equal indices into sections, since the tabs were added in that
                // order.
                showSection(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Stays registered while the screen is stopped, so a close broadcast still finishes it in
        // the background; onDestroy unregisters it.
        registerReceiver(closeReceiver, new IntentFilter(STORE_FRONT_ACTION));
        CandyStoreLauncher.getInstance().updateStoreFrontStatus(CandyStoreLauncher.StoreFrontStatus.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        CandyStoreLauncher.getInstance().updateStoreFrontStatus(CandyStoreLauncher.StoreFrontStatus.STARTED);
        // Reloaded on every start, so the balance is current after returning from the currency or
        // purchase screens.
        accountBalanceView.reload();
        // The section views exist from here on; a section that already holds its contents keeps them.
        sections[selectedSection].setUserVisibleHint(true);
        bannerFragment.reload();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CandyStoreLauncher.getInstance().updateStoreFrontStatus(CandyStoreLauncher.StoreFrontStatus.STOPPED);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; done before super.onDestroy.
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a purchase the shown section is fetched again, so it marks what was bought.
        if (resultCode == CandyStoreLauncher.PURCHASE_ACTIVITY_RESULT && data != null
                && data.getBooleanExtra(CandyStoreLauncher.SOURCE_ACTIVITY_NEED_REFRESH_KEY, false)) {
            // Uses reload(true), unlike the reload(false) in onStoreFrontFragmentShown, and only
            // the visible section is refetched; hidden sections keep their contents until shown.
            sections[selectedSection].reload(true);
            accountBalanceView.reload();
        }
    }

    /**
     * Hides the old section and shows the new one in one transaction, then moves selectedSection.
     * The hide must read the index before it changes. Switching from 0 to 2 hides sections[0],
     * shows sections[2] and sets selectedSection to 2.
     */
    final void showSection(int index) {
        getSupportFragmentManager().beginTransaction().hide(sections[selectedSection]).show(sections[index]).commit();
        selectedSection = index;
        sections[index].setUserVisibleHint(true);
    }

    @Override
    public void onStoreFrontFragmentReady(PCStoreFrontBaseFragment fragment) {
    }

    @Override
    public void onStoreFrontFragmentShown(PCStoreFrontBaseFragment fragment) {
        // A section that is shown reloads with false, and the progress bar shows only if that
        // reload is still running when it returns.
        fragment.reload(false);
        progressBar.setVisibility(fragment.isReloading() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStoreFrontFragmentRemoved(PCStoreFrontBaseFragment fragment) {
    }

    @Override
    public void onStoreFrontFragmentContentsLoaded(PCStoreFrontBaseFragment fragment, boolean noError) {
        // Loads that finish in hidden sections leave the bar alone, since it tracks only the
        // selected section. It hides whether or not noError is true.
        if (fragment == sections[selectedSection]) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBannerFragmentReady(PCStoreFrontBannerFragment fragment) {
    }

    @Override
    public void onBannerFragmentRemoved(PCStoreFrontBannerFragment fragment) {
    }

    @Override
    public void onBannerFragmentTapped(String url) {
        // Banner taps are handed on as URLs to PCURLSchemeManager, with this activity as the
        // context.
        PCURLSchemeManager.processCustomURL(this, url);
    }
}
