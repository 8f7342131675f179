/*
 * On click, sends a "startcall" dialer command with the details screen's number through the
 * screen's static command helper.
 */
package com.elvalio.itelmobiledialer.home;

import android.view.View;

class CallClickListener implements View.OnClickListener {
	private final CallLogDetailsActivity activity;

	CallClickListener(CallLogDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		CallLogDetailsActivity.sendDialerCommand(activity, "startcall", activity.number);
	}
}
