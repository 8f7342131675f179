/*
 * Pages a fixed list of fragments: page i shows fragments.get(i), and the page count is the list's
 * size.
 */
package com.elvalio.itelmobiledialer.calllog.back;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class CallLogPagerAdapter extends FragmentPagerAdapter {
	private final ArrayList<Fragment> fragments;

	public CallLogPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		// The caller's list is kept as is, not copied.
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
