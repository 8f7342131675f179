/*
 * Saves the typed text, trimmed, as the "op_code" preference, then asks by local broadcast for the
 * SIP provider to restart.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

class OperatorCodeClickListener implements DialogInterface.OnClickListener {
	private final ITelMobileDialerGUI activity;
	private final EditText editText;

	OperatorCodeClickListener(ITelMobileDialerGUI activity, EditText editText) {
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// commit writes synchronously, so the new code is stored before the restart request goes
		// out; blank input stores an empty string.
		activity.preferences.edit().putString("op_code", editText.getText().toString().trim()).commit();
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("restart_sip_provider", "");
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}
}
