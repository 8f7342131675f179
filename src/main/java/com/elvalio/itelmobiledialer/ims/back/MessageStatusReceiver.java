/*
 * Relays local broadcasts to the one-to-one or group chat screen it was built with. Each extra is
 * checked in its own if, not an else-if, so one intent can trigger several updates. The static
 * isGroup and groupId of SendMessageActivity decide whether a group-created notice is accepted.
 */
package com.elvalio.itelmobiledialer.ims.back;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.dialer.back.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * The message action: "changestatus" refreshes status and registration icon; "groupcreated"
 * (group id) enables the new group's input; "groupactive" shows the sending controls again;
 * "newmessage" and "deliverystatus" reload the messages.
 */
class MessageStatusReceiver extends BroadcastReceiver {
	private final SendMessageActivity activity;

	MessageStatusReceiver(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getBooleanExtra("changestatus", false)) {
			activity.postChangeStatus(ITelMobileDialerGUI.currentStatus);
			activity.postActiveIcon(SIPProvider.registered);
		}
		// Only the first id is taken: once groupId is set, later groupcreated extras are ignored.
		// The id is written into the activity's own intent and create_group is removed, so that
		// intent now describes an existing group.
		if (intent.hasExtra("groupcreated") && SendMessageActivity.isGroup && SendMessageActivity.groupId == null) {
			SendMessageActivity.groupId = intent.getStringExtra("groupcreated");
			activity.getIntent().putExtra("groupid", SendMessageActivity.groupId).removeExtra("create_group");
			activity.messageInput.setEnabled(true);
			activity.messageInput.setHint("");
			// Restarts loader 0 so the list is queried again for the new group id.
			activity.getSupportLoaderManager().restartLoader(0, null, activity);
		}
		if (intent.hasExtra("groupactive")) {
			SendMessageActivity.showSendingLayout(activity);
		}
		if (intent.hasExtra("newmessage") || intent.hasExtra("deliverystatus")) {
			activity.getSupportLoaderManager().restartLoader(0, null, activity);
		}
	}
}
