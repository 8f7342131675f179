/*
 * Click handler for the menu button that shows or hides the chat's options panel through
 * toggleOptions.
 */
package com.elvalio.itelmobiledialer.ims.back;

import android.view.View;

class MenuClickListener implements View.OnClickListener {
	private final SendMessageActivity activity;

	MenuClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.toggleOptions();
	}
}
