/*
 * Handles the exit button of the startup permission dialog. It closes the dialog, returns
 * RESULT_CANCELED, stops DialerService when that service launched the screen, and then finishes
 * the activity.
 */
package com.elvalio.itelmobiledialer.permissions;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.elvalio.itelmobiledialer.service.DialerService;

/**
 * Exit without the permissions; a service that asked for them is stopped too.
 */
class ExitDialogListener implements DialogInterface.OnClickListener {
	private final StartupPermissionsActivity activity;

	ExitDialogListener(StartupPermissionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.setResult(Activity.RESULT_CANCELED);
		// openedFromActivity holds the launcher's class name. Only a match with DialerService's
		// canonical name stops the service; a null value simply fails the equals check.
		if (DialerService.class.getCanonicalName().equals(activity.openedFromActivity)) {
			activity.stopService(new Intent(activity, DialerService.class));
		}
		activity.finish();
	}
}
