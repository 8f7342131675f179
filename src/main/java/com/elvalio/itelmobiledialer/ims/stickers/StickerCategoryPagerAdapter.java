/*
 * Supplies one StickerCategoryFragment per tab, three in all, with its title taken from TITLES.
 */
package com.elvalio.itelmobiledialer.ims.stickers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The store's categories of sticker packs: newest, popular, featured.
 */
class StickerCategoryPagerAdapter extends FragmentPagerAdapter {
	private static final String[] TITLES = {"New", "Popular", "Featured"};

	StickerCategoryPagerAdapter(StickerPurchaseActivity activity, FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// The position is passed on as the category number, and StickerCategoryFragment maps 0, 1
		// and 2 to newest, popular and featured, in the order of TITLES.
		return StickerCategoryFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}
}
