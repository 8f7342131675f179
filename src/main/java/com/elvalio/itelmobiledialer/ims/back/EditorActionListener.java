/*
 * Editor-action listener that sends the typed message for any action, without checking actionId or
 * the key event.
 */
package com.elvalio.itelmobiledialer.ims.back;

import android.view.KeyEvent;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {
	private final SendMessageActivity activity;

	EditorActionListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		SendMessageActivity.sendMessage(activity);
		// Returning true marks the action as handled, so the system's default handling of it is
		// skipped.
		return true;
	}
}
