/*
 * Click handler that hides the options panel, sends "leavegroup" for the chat's group if there is
 * one, and closes the screen.
 */
package com.elvalio.itelmobiledialer.ims.back;

import android.view.View;

class LeaveChatClickListener implements View.OnClickListener {
	private final SendMessageActivity activity;

	LeaveChatClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.optionsLayout.setVisibility(View.GONE);
		if (SendMessageActivity.groupId != null) {
			SendMessageActivity.sendDialerCommand(activity, "leavegroup", SendMessageActivity.groupId);
		}
		// This runs even when there is no group id, so a one-to-one chat simply closes.
		activity.finish();
	}
}
