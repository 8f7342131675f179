/*
 * Builds the phone book screen as a ViewPager of contact-list pages, with clickable tab labels
 * above it. onCreateView creates the pages in the order All, then Subscribed only when
 * SIPProvider.a().IM is set, then Favourites, and hands them to TabPagerAdapter. Tab clicks and
 * clearCheckedItem address pages by fixed index through viewPager and pagerAdapter, so they depend
 * on onCreateView having run first. Page swipes are reported to a TabPageChangeListener that
 * receives this fragment.
 */
package com.elvalio.itelmobiledialer.phonebook.back;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.phonebook.TabSelectionListener;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.draronia.zipt.R;

import java.util.ArrayList;

/**
 * Contact list with the tabs All, subscribed (only when IM is enabled) and favourites.
 *
 * @see ContactListFragment
 */

public class PhoneBookFrargment extends Fragment implements View.OnClickListener, TabSelectionListener {
    /**
     * Tab labels; each click is routed to onClick, which maps it to a page index.
     */
    TextView allTab, subscribedTab, favouritesTab;
    View rootView;
    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private ContactListFragment favouritesListFragment;
    private SubscribedListFragment subscribedListFragment;
    private AllContactsFragment allListFragment;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates xml layout , Views and Adapter
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.phonebook_main, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        allListFragment = new AllContactsFragment();
        favouritesListFragment = new ContactListFragment();
        allTab = (TextView) rootView.findViewById(R.id.all_tab);
        subscribedTab = (TextView) rootView.findViewById(R.id.subscribed_numbers_tab);
        favouritesTab = (TextView) rootView.findViewById(R.id.favourites_tab);
        // All is always page 0, which the initial selection and clearCheckedItem rely on.
        fragments.add(allListFragment);

        // Without the IM flag the subscribed page is never created and its tab is hidden, leaving
        // two pages.
        if (SIPProvider.a().IM) {
            subscribedListFragment = new SubscribedListFragment();
            fragments.add(subscribedListFragment);
        } else {
            subscribedTab.setVisibility(View.GONE);
        }

        fragments.add(favouritesListFragment);
        pagerAdapter = new TabPagerAdapter(
                this, fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        allTab.setOnClickListener(this);
        subscribedTab.setOnClickListener(this);
        favouritesTab.setOnClickListener(this);
        // A limit of 4 exceeds the three pages at most, so every page stays attached while
        // swiping.
        viewPager.setOffscreenPageLimit(4);
        // Only the All tab is styled as selected here, matching current item 0.
        allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
        allTab.setTextColor(getResources().getColor(R.color.white));
        viewPager.setOnPageChangeListener(new TabPageChangeListener(this));


        return rootView;
    }

    /**
     * Handles click event of tabs.          following tabs are there
     * All |subscribed | Favourite
     */
    @Override
    public void onClick(final View v) {
        Log.v("Tab id", "" + v.getId());
        // Each tab maps to a fixed page index: All 0, Subscribed 1, Favourites 2.
        switch (v.getId()) {

            case R.id.all_tab:
                viewPager.setCurrentItem(0);
                break;
            case R.id.subscribed_numbers_tab:
                viewPager.setCurrentItem(1);
                break;

            case R.id.favourites_tab:
                viewPager.setCurrentItem(2);
                break;
            default:
                break;


        }

    }


    /**
     * Clear the checked item.
     *
     * @param current_tab_position
     */

    @Override
    public final void clearCheckedItem(final int current_tab_position) {
        // The details fragment is looked up in the activity, not in this fragment's child manager.
        ShowDetailsFragment showDetailsfragment = (ShowDetailsFragment)
                getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);

        // Only needed while the details fragment is shown
        if (showDetailsfragment != null) {


            // Position 1 unchecks the row on page 1, read as a ContactListFragment; position 2
            // unchecks the row on page 0, the All page; any other position changes nothing.
            if (current_tab_position == 1) {
                Log.d("Mkhan", "From Contact View");
                ContactListFragment contactListFragment = (ContactListFragment) pagerAdapter
                        .instantiateItem(viewPager, 1);
                // Passing the currently checked position with false removes the highlight from the
                // selected row.
                contactListFragment.listView.setItemChecked(contactListFragment.listView.getCheckedItemPosition(), false);

            } else if (current_tab_position == 2) {
                Log.d("Mkhan", "From Show Fav");
                AllContactsFragment allContactsFragment = (AllContactsFragment) pagerAdapter
                        .instantiateItem(viewPager, 0);
                allContactsFragment.listView.setItemChecked(allContactsFragment.listView.getCheckedItemPosition(), false);

            }
        }
    }


}
