/*
 * Group-chat counterpart of the add-people handler: it hides the options panel, then starts the
 * people picker for a result with request code 1001.
 */
package com.elvalio.itelmobiledialer.ims.back;

import android.view.View;

import android.content.Intent;

import com.elvalio.itelmobiledialer.ims.IMSPeopleSelectionActivity;

class AddPeopleClickListener2 implements View.OnClickListener {
	private final SendMessageActivityForGroupChat activity;

	AddPeopleClickListener2(SendMessageActivityForGroupChat activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.optionsLayout.setVisibility(View.GONE);
		Intent intent = new Intent(activity, IMSPeopleSelectionActivity.class);
		// True only when the static isGroupChat flag is false, so the extra depends on shared
		// state rather than on this activity instance.
		intent.putExtra("showgroupname", !SendMessageActivityForGroupChat.isGroupChat);
		activity.startActivityForResult(intent, 1001);
	}
}
