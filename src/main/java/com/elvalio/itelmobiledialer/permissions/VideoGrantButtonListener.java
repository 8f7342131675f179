/*
 * Requests camera and microphone for video with request code 111, the answer going to
 * VideoPermissionRequestActivity.
 */
package com.elvalio.itelmobiledialer.permissions;

import android.Manifest;
import android.support.v4.app.ActivityCompat;
import android.view.View;

class VideoGrantButtonListener implements View.OnClickListener {
	static final String[] REQUIRED = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
	private final VideoPermissionRequestActivity activity;

	VideoGrantButtonListener(VideoPermissionRequestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ActivityCompat.requestPermissions(activity, REQUIRED, 111);
	}
}
