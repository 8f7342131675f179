/*
 * On the retry button, closes the dialog and asks again for the video permission set,
 * VideoGrantButtonListener.REQUIRED, with code 111.
 */
package com.elvalio.itelmobiledialer.permissions;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

class VideoRequestPermissionListener implements DialogInterface.OnClickListener {
	private final VideoPermissionRequestActivity activity;

	VideoRequestPermissionListener(VideoPermissionRequestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		ActivityCompat.requestPermissions(activity, VideoGrantButtonListener.REQUIRED, 111);
	}
}
