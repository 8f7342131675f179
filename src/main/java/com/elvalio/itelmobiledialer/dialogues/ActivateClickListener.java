/*
 * For a package whose subscribedStatus is 0, broadcasts "activatebundle" with the package id as a
 * string and returns the id as "packageID" with RESULT_OK. For any other status it only closes the
 * dialogue and sets no result here.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

/**
 * "Activate" for a package not subscribed yet, "OK" otherwise.
 */
class ActivateClickListener implements View.OnClickListener {
	private final BundlePackageDetailsDialogue activity;

	ActivateClickListener(BundlePackageDetailsDialogue activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if(activity.subscribedStatus == 0) {
			Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
			intent.putExtra("activatebundle", String.valueOf(activity.packageId));
			LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
			Intent data = new Intent();
			data.putExtra("packageID", activity.packageId);
			activity.setResult(BundlePackageDetailsDialogue.RESULT_OK, data);
		}
		activity.finish();
	}
}
