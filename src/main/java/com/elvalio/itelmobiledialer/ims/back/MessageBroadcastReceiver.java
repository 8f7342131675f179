package com.elvalio.itelmobiledialer.ims.back;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.dialer.back.ITelMobileDialerGUI;

/**
 * The message action for the second chat copy: "changestatus" refreshes the status; "groupcreated"
 * (group id) enables the new group's input; "groupactive" shows the sending controls again;
 * "newmessage" and "deliverystatus" refresh the chat.
 */
class MessageBroadcastReceiver extends BroadcastReceiver {
	private final SendMessageActivityForGroupChat activity;

	MessageBroadcastReceiver(SendMessageActivityForGroupChat activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getBooleanExtra("changestatus", false)) {
			activity.postStatusUpdate(ITelMobileDialerGUI.currentStatus);
		}
		if (intent.hasExtra("groupcreated") && SendMessageActivityForGroupChat.isGroupChat
				&& SendMessageActivityForGroupChat.groupId == null) {
			SendMessageActivityForGroupChat.groupId = intent.getStringExtra("groupcreated");
			activity.getIntent().putExtra("groupid", SendMessageActivityForGroupChat.groupId).removeExtra("create_group");
			activity.messageInput.setEnabled(true);
			activity.messageInput.setHint("");
		}
		if (intent.hasExtra("groupactive")) {
			activity.showSendingControls();
		}
		if (intent.hasExtra("groupcreated") || intent.hasExtra("newmessage") || intent.hasExtra("deliverystatus")) {
			activity.postRefresh();
		}
	}
}
