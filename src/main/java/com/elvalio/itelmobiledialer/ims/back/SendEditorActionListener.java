/*
 * Sends the typed message on any editor action, whatever the action id or key event. It returns
 * true, so the keyboard action counts as handled.
 */
package com.elvalio.itelmobiledialer.ims.back;

import android.view.KeyEvent;
import android.widget.TextView;

class SendEditorActionListener implements TextView.OnEditorActionListener {
	private final SendMessageActivityForGroupChat activity;

	SendEditorActionListener(SendMessageActivityForGroupChat activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		activity.sendMessage();
		return true;
	}
}
