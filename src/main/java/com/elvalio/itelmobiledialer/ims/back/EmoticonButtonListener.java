/*
 * Click handler for the emoticon button: it hides the options panel, then on large screens shows
 * the emoticon popup and on other screens toggles the inline emoticon pad.
 */
package com.elvalio.itelmobiledialer.ims.back;

import android.view.View;

import android.content.Context;
import android.content.res.Configuration;
import android.view.inputmethod.InputMethodManager;

class EmoticonButtonListener implements View.OnClickListener {
	private final SendMessageActivity activity;

	EmoticonButtonListener(SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.optionsLayout.setVisibility(View.GONE);
		// screenLayout is compared as a size class, so both LARGE and XLARGE take the popup path.
		if (activity.screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			// large screens show the emoticons as a popup over the input
			activity.popupBounds = SendMessageActivity.getScreenBounds(v);
			// The button's screen bounds are stored just before this call, and the popup then
			// opens under the button at the activity's stored offsets.
			activity.emoticonPopup.showAsDropDown(v, activity.popupXOffset, activity.popupYOffset);
		} else if (activity.emoPad.getVisibility() == View.VISIBLE) {
			activity.emoPad.setVisibility(View.GONE);
		} else {
			// The soft keyboard is closed before the pad is shown, so the keyboard and the pad are
			// not open at the same time.
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.messageInput.getWindowToken(), 0);
			activity.emoPad.setVisibility(View.VISIBLE);
		}
	}
}
