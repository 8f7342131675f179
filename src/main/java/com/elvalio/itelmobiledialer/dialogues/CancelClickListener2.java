/*
 * Closes the user-offline dialog when its cancel view is clicked, without placing any call.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.view.View;

class CancelClickListener2 implements View.OnClickListener {
	private final UserOfflineDialog activity;

	CancelClickListener2(UserOfflineDialog activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
