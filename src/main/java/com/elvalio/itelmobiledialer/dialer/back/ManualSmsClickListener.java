/*
 * Dialog button handler that sends the invitation SMS to one typed number by local broadcast.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.draronia.zipt.R;

/**
 * Invites the typed number by SMS.
 */
class ManualSmsClickListener implements DialogInterface.OnClickListener {
	private final InviteFriendsActivity activity;
	private final EditText editText;

	ManualSmsClickListener(InviteFriendsActivity activity, EditText editText) {
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String number = editText.getText().toString().trim();
		if (number.length() == 0) {
			return;
		}
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		// The "sendsms" extra holds an empty value; its key selects the action, and "to1" carries
		// the recipients as an array even for one number.
		intent.putExtra("sendsms", "");
		intent.putExtra("to1", new String[]{number});
		// As in the e-mail handler, each "name" in the text is replaced with the app name.
		intent.putExtra("compose",
				activity.getString(R.string.sms_content).replaceAll("name", activity.getString(R.string.app_name)));
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}
}
