/*
 * Pager adapter whose pages are the given fragments in list order, one page per list entry.
 */
package com.elvalio.itelmobiledialer.ims.back;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

class IMSPagerAdapter extends FragmentPagerAdapter {
	private final ArrayList<Fragment> fragments;

	IMSPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		// The list is kept by reference and not copied, so the caller and the adapter share it.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
