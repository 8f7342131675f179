/*
 * Sends an invite SMS to the details screen's number, with each "name" in the invite text replaced
 * by the app's name. The screen stays open afterwards.
 */
package com.elvalio.itelmobiledialer.home;

import android.view.View;

import com.draronia.zipt.R;

class InviteClickListener implements View.OnClickListener {
	private final CallLogDetailsActivity activity;

	InviteClickListener(CallLogDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String text = activity.getString(R.string.sms_content).replace("name", activity.getString(R.string.app_name));
		CallLogDetailsActivity.sendSms(activity, activity.number, text);
	}
}
