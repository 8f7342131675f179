/*
 * Dialog button handler that starts a plain-text ACTION_SEND intent for one typed address,
 * carrying the invitation subject and the SMS body text.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.draronia.zipt.R;

/**
 * Invites the typed address by e-mail.
 */
class ManualEmailClickListener implements DialogInterface.OnClickListener {
	private final InviteFriendsActivity activity;
	private final EditText editText;

	ManualEmailClickListener(InviteFriendsActivity activity, EditText editText) {
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String address = editText.getText().toString().trim();
		// Trimmed first, so a blank or all-space entry sends nothing.
		if (address.length() == 0) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.email_subject));
		// replaceAll treats "name" as a regex and replaces every match with the app name, so "Try
		// name now" becomes "Try " plus the app name plus " now".
		intent.putExtra(Intent.EXTRA_TEXT,
				activity.getString(R.string.sms_content).replaceAll("name", activity.getString(R.string.app_name)));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
		activity.startActivity(intent);
	}
}
