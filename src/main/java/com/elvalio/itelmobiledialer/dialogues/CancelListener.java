/*
 * Closes the call-finished dialog when its cancel view is clicked, with no other action.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.view.View;

class CancelListener implements View.OnClickListener {
	private final CallFinishedDialog activity;

	CancelListener(CallFinishedDialog activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
