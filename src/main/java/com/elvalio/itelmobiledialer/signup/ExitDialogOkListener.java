/*
 * Click handler for an exit dialog's confirm button: it dismisses the dialog first, then passes
 * the activity to OnboardingActivity.stopServiceAndFinish.
 */
package com.elvalio.itelmobiledialer.signup;

import android.app.Dialog;
import android.view.View;

class ExitDialogOkListener implements View.OnClickListener {
	private final OnboardingActivity activity;
	private final Dialog dialog;

	ExitDialogOkListener(OnboardingActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		OnboardingActivity.stopServiceAndFinish(activity);
	}
}
