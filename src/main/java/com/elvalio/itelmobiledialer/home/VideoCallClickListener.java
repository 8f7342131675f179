/*
 * Sends a "startvideocall" dialer command for the details screen's number, but only when both the
 * camera and the microphone permissions are granted. If either one is missing, it opens the video
 * permission screen instead and sends nothing, so the user has to tap again after granting.
 */
package com.elvalio.itelmobiledialer.home;

import android.view.View;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.elvalio.itelmobiledialer.permissions.VideoPermissionRequestActivity;

class VideoCallClickListener implements View.OnClickListener {
	private final CallLogDetailsActivity activity;

	VideoCallClickListener(CallLogDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			activity.startActivity(new Intent(activity, VideoPermissionRequestActivity.class));
			return;
		}
		CallLogDetailsActivity.sendDialerCommand(activity, "startvideocall", activity.number);
	}
}
