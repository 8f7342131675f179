/*
 * Keeps the three tab labels in step with the pager. The selected page's tab gets its selected
 * background and white text, and the other two tabs get their plain background and black text.
 */
package com.elvalio.itelmobiledialer.ims.back;

import android.support.v4.view.ViewPager;

import com.draronia.zipt.R;

/**
 * Marks the tab of the shown page as onClick does; the status page has no list actions.
 */
class ViewPagerPageChangeListener implements ViewPager.OnPageChangeListener {
	private final IMSFragmentActivity activity;

	ViewPagerPageChangeListener(IMSFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		int white = activity.getResources().getColor(android.R.color.white);
		int black = activity.getResources().getColor(android.R.color.black);
		activity.messagesTab.setBackgroundResource(position == 0
				? R.drawable.viewpager_tab_background_left_selected : R.drawable.viewpager_tab_background_left);
		activity.groupMessagesTab.setBackgroundResource(position == 1
				? R.drawable.viewpager_tab_background_middle_selected : R.drawable.viewpager_tab_background_middle);
		activity.statusTab.setBackgroundResource(position == 2
				? R.drawable.viewpager_tab_background_right_selected : R.drawable.viewpager_tab_background_right);
		activity.messagesTab.setTextColor(position == 0 ? white : black);
		activity.groupMessagesTab.setTextColor(position == 1 ? white : black);
		activity.statusTab.setTextColor(position == 2 ? white : black);
		// Position 2 is the status page, so the action buttons are hidden there and shown again on
		// pages 0 and 1.
		if (position == 2) {
			IMSFragmentActivity.hideActionButtons(activity);
		} else {
			IMSFragmentActivity.showActionButtons(activity);
		}
	}

	/**
	 * Scroll progress and scroll state are ignored; only onPageSelected changes the tabs.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
