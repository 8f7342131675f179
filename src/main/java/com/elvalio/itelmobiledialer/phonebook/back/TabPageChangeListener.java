/*
 * Restyles the phone book's three tab labels when the pager selects a page. It maps the page index
 * to a tab, which depends on whether the subscribed tab is visible. It then gives that tab its
 * selected background and white text and the other two their normal background and black text.
 * Finally it passes the new index to the fragment to clear the checked list item.
 */
package com.elvalio.itelmobiledialer.phonebook.back;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.draronia.zipt.R;

/**
 * Marks the tab of the shown page, and clears the list selection of the page left.
 */
class TabPageChangeListener implements ViewPager.OnPageChangeListener {
	private final PhoneBookFrargment fragment;

	TabPageChangeListener(PhoneBookFrargment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageSelected(int position) {
		// without the subscribed tab the favourites page is the second one
		boolean subscribedShown = fragment.subscribedTab.getVisibility() == View.VISIBLE;
		TextView selected;
		// Example: with all three tabs visible, page 2 reaches the last branch and marks
		// favourites. With the subscribed tab hidden, page 1 does the same because the middle
		// branch needs it visible.
		if (position == 0) {
			selected = fragment.allTab;
		} else if (position == 1 && subscribedShown) {
			selected = fragment.subscribedTab;
		} else {
			selected = fragment.favouritesTab;
		}
		style(fragment.allTab, R.drawable.viewpager_tab_background_left, R.drawable.viewpager_tab_background_left_selected, selected);
		style(fragment.subscribedTab, R.drawable.viewpager_tab_background_middle, R.drawable.viewpager_tab_background_middle_selected, selected);
		style(fragment.favouritesTab, R.drawable.viewpager_tab_background_right, R.drawable.viewpager_tab_background_right_selected, selected);
		fragment.clearCheckedItem(position);
	}

	private void style(TextView tab, int normal, int selectedBackground, TextView selected) {
		// A reference comparison is enough because the selected tab is always one of the
		// fragment's own three views.
		boolean on = tab == selected;
		tab.setBackgroundResource(on ? selectedBackground : normal);
		tab.setTextColor(fragment.getResources().getColor(on ? R.color.white : android.R.color.black));
	}

	/**
	 * Scroll progress and scroll state are ignored; restyling happens only once a page is
	 * selected.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
