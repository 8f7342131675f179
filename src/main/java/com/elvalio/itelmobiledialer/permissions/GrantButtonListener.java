/*
 * Requests the startup permission set in one system prompt when the grant button is tapped.
 */
package com.elvalio.itelmobiledialer.permissions;

import android.Manifest;
import android.support.v4.app.ActivityCompat;
import android.view.View;

class GrantButtonListener implements View.OnClickListener {
	/**
	 * Shared with RequestPermissionListener, so the first request and any repeated request ask for
	 * exactly this set.
	 */
	static final String[] REQUIRED = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
			Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS,
			Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private final StartupPermissionsActivity activity;

	GrantButtonListener(StartupPermissionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The answer reaches the activity's onRequestPermissionsResult with request code 111.
		ActivityCompat.requestPermissions(activity, REQUIRED, 111);
	}
}
