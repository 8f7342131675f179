/*
 * Receives the metadata of a chosen Drive file. On success it passes the activity, the file and
 * the metadata on to MessageActivity.sendGoogleDriveFile. On failure it only shows a "cannot be
 * sent" toast.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.Toast;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveResource;

class DriveResultListener implements ResultCallback<DriveResource.MetadataResult> {
	private final MessageActivity activity;
	private final DriveFile driveFile;

	DriveResultListener(MessageActivity activity, DriveFile driveFile) {
		this.activity = activity;
		this.driveFile = driveFile;
	}

	@Override
	public void onResult(DriveResource.MetadataResult result) {
		if (result.getStatus().isSuccess()) {
			MessageActivity.sendGoogleDriveFile(activity, driveFile, result);
		} else {
			Toast.makeText(activity.getApplicationContext(), "This file cannot be sent.", Toast.LENGTH_SHORT).show();
		}
	}
}
