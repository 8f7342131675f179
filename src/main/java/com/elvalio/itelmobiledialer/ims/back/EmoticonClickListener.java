/*
 * Click handler for the group-chat emoticon button: it hides the options panel and toggles the
 * inline emoticon pad.
 */
package com.elvalio.itelmobiledialer.ims.back;

import android.view.View;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class EmoticonClickListener implements View.OnClickListener {
	private final SendMessageActivityForGroupChat activity;

	EmoticonClickListener(SendMessageActivityForGroupChat activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.optionsLayout.setVisibility(View.GONE);
		if (activity.emoticonPad.getVisibility() == View.VISIBLE) {
			activity.emoticonPad.setVisibility(View.GONE);
		} else {
			// The soft keyboard is closed before the pad appears, so only one of the two covers
			// the input area; hiding the pad does not reopen the keyboard.
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.messageInput.getWindowToken(), 0);
			activity.emoticonPad.setVisibility(View.VISIBLE);
		}
	}
}
