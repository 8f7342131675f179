/*
 * On click, opens the top-up screen through the low-balance dialog's static helper and then closes
 * that dialog.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.view.View;

class TopupClickListener implements View.OnClickListener {
	private final CallFinishedDialogLowBalance activity;

	TopupClickListener(CallFinishedDialogLowBalance activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		CallFinishedDialogLowBalance.openTopup(activity);
		activity.finish();
	}
}
