/*
 * Dialog button handler that opens the system wireless settings screen so the user can turn on a
 * connection; it does not close the dialpad.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.content.DialogInterface;

import android.content.Intent;
import android.provider.Settings;

class ConnectClickListener implements DialogInterface.OnClickListener {
	private final ITelMobileDialerGUI activity;

	ConnectClickListener(ITelMobileDialerGUI activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
