/*
 * Sends an invite SMS to the dialog's number, with each "name" in the invite text replaced by the
 * app's name, and then closes the dialog.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.view.View;

import com.draronia.zipt.R;

class InviteClickListener implements View.OnClickListener {
	private final CallFinishedDialogLowBalance activity;

	InviteClickListener(CallFinishedDialogLowBalance activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String text = activity.getString(R.string.sms_content).replace("name", activity.getString(R.string.app_name));
		CallFinishedDialogLowBalance.sendSms(activity, activity.number, text);
		activity.finish();
	}
}
