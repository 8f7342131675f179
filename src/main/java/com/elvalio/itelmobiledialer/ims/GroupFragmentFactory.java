/*
 * Builds the group chat fragment, either for an existing group id or for a new group from its name
 * and member numbers.
 */
package com.elvalio.itelmobiledialer.ims;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

class GroupFragmentFactory {
	static Fragment forGroup(String groupId) {
		return MessageFragmentGroup.newInstance(groupId);
	}

	static Fragment forNewGroup(String groupName, ArrayList<String> memberNumbers) {
		return MessageFragmentGroup.newInstance(groupName, memberNumbers);
	}
}
