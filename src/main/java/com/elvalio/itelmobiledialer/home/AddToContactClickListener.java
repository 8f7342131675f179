/*
 * Passes the details screen's number to its addToContact method when the add-to-contact view is
 * clicked.
 */
package com.elvalio.itelmobiledialer.home;

import android.view.View;

class AddToContactClickListener implements View.OnClickListener {
	private final CallLogDetailsActivity activity;

	AddToContactClickListener(CallLogDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.addToContact(activity.number);
	}
}
