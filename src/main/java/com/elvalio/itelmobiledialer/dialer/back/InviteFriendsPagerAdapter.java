package com.elvalio.itelmobiledialer.dialer.back;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Two pages of contacts to invite: by SMS (contacts with a phone number) and by e-mail.
 */
class InviteFriendsPagerAdapter extends FragmentPagerAdapter {
	InviteFriendsPagerAdapter(InviteFriendsActivity activity, FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return InviteContactsFragment.newInstance(position == 0);
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return position == 0 ? "SMS" : "E-mail";
	}
}
