/*
 * Group-chat counterpart of the leave handler: it hides the options panel, sends "leavegroup" with
 * the static group id through the activity when that id is set, then finishes.
 */
package com.elvalio.itelmobiledialer.ims.back;

import android.view.View;

class LeaveChatClickListener2 implements View.OnClickListener {
	private final SendMessageActivityForGroupChat activity;

	LeaveChatClickListener2(SendMessageActivityForGroupChat activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.optionsLayout.setVisibility(View.GONE);
		if (SendMessageActivityForGroupChat.groupId != null) {
			activity.sendDialerCommand("leavegroup", SendMessageActivityForGroupChat.groupId);
		}
		// The screen finishes whether or not a command was sent.
		activity.finish();
	}
}
