package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;

/**
 * The members dialog under the name the second chat copy uses; the same dialog as
 * GroupDialogFragment.
 */
public class GroupMembersDialogFragment extends GroupDialogFragment {
	public static GroupMembersDialogFragment newInstance(String[] memberNumbers, String groupName, String groupId) {
		GroupMembersDialogFragment fragment = new GroupMembersDialogFragment();
		Bundle args = new Bundle();
		args.putStringArray("members", memberNumbers);
		args.putString("groupname", groupName);
		args.putString("groupid", groupId);
		fragment.setArguments(args);
		return fragment;
	}
}
