/*
 * Click handler for an exit dialog's cancel button: it only dismisses the dialog and leaves the
 * onboarding activity as it is.
 */
package com.elvalio.itelmobiledialer.signup;

import android.app.Dialog;
import android.view.View;

class ExitDialogCancelListener implements View.OnClickListener {
	private final OnboardingActivity activity;
	private final Dialog dialog;

	ExitDialogCancelListener(OnboardingActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
