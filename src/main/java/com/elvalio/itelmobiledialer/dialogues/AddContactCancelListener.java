/*
 * Closes the add-to-contact dialogue when its cancel view is clicked, with no other effect.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.view.View;

class AddContactCancelListener implements View.OnClickListener {
	private final AddToContactDialogue activity;

	AddContactCancelListener(AddToContactDialogue activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
