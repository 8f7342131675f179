/*
 * Click handler for the group-chat menu button; each tap calls the activity's toggleOptionsLayout
 * to show or hide its options.
 */
package com.elvalio.itelmobiledialer.ims.back;

import android.view.View;

class MenuClickListener2 implements View.OnClickListener {
	private final SendMessageActivityForGroupChat activity;

	MenuClickListener2(SendMessageActivityForGroupChat activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.toggleOptionsLayout();
	}
}
