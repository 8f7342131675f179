package com.elvalio.itelmobiledialer.dialogues;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.draronia.zipt.R;

/**
 * "Close" for a package not subscribed yet; for a subscribed one the button starts or stops
 * the auto-renew, as its label says.
 */
class CancelClickListener implements View.OnClickListener {
	private final BundlePackageDetailsDialogue activity;

	CancelClickListener(BundlePackageDetailsDialogue activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if(activity.subscribedStatus != 0) {
			boolean start = activity.getString(R.string.start_auto_renew).contentEquals(((TextView) v).getText());
			Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
			intent.putExtra(start ? "startautorenew" : "stopautorenew", String.valueOf(activity.packageId));
			LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
		}
		activity.finish();
	}
}
