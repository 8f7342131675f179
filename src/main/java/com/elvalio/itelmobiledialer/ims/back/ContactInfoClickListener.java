/*
 * Click handler for the contact info control; which branch runs depends on the static isGroup
 * flag, not on this activity.
 */
package com.elvalio.itelmobiledialer.ims.back;

import android.view.View;

/**
 * Group: shows the members. One-to-one: calls the peer.
 */
class ContactInfoClickListener implements View.OnClickListener {
	private final SendMessageActivity activity;

	ContactInfoClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (SendMessageActivity.isGroup) {
			// Until the member list is known (null), a tap in a group does nothing.
			if (activity.groupMembers != null) {
				SendMessageActivity.showGroupDialog(activity, activity.groupMembers);
			}
		} else {
			// Sends the "startcall" command with the static peer number through sendDialerCommand.
			SendMessageActivity.sendDialerCommand(activity, "startcall", SendMessageActivity.peerNumber);
		}
	}
}
