/*
 * When the portrait's add view is clicked, passes the details screen's number to addToContact.
 */
package com.elvalio.itelmobiledialer.home;

import android.view.View;

class PortraitAddClickListener implements View.OnClickListener {
	private final CallLogDetailsActivity activity;

	PortraitAddClickListener(CallLogDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.addToContact(activity.number);
	}
}
