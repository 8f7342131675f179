/*
 * On the dialog's retry button, closes the dialog and asks again for GrantButtonListener.REQUIRED
 * with the same request code 111.
 */
package com.elvalio.itelmobiledialer.permissions;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

class RequestPermissionListener implements DialogInterface.OnClickListener {
	private final StartupPermissionsActivity activity;

	RequestPermissionListener(StartupPermissionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		ActivityCompat.requestPermissions(activity, GrantButtonListener.REQUIRED, 111);
	}
}
