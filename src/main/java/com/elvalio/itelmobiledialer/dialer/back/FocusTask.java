/*
 * Runnable that focuses the dialpad's number view and hides the soft keyboard, so the view has
 * focus without the keyboard covering the screen.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class FocusTask implements Runnable {
	private final ITelMobileDialerGUI activity;

	FocusTask(ITelMobileDialerGUI activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Skips when the view is not there yet, because both the focus call and the window token
		// need it.
		if (activity.numberView == null) {
			return;
		}
		activity.numberView.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.numberView.getWindowToken(), 0);
	}
}
