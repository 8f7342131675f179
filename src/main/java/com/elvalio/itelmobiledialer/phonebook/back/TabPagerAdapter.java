/*
 * Serves a fixed, caller-supplied list of fragments to a ViewPager. It uses the phone book
 * fragment's child fragment manager, so the pages are nested in that fragment. The page index
 * equals the list index.
 */
package com.elvalio.itelmobiledialer.phonebook.back;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

class TabPagerAdapter extends FragmentPagerAdapter {
	private final ArrayList<Fragment> fragments;

	TabPagerAdapter(PhoneBookFrargment fragment, ArrayList<Fragment> fragments) {
		super(fragment.getChildFragmentManager());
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
