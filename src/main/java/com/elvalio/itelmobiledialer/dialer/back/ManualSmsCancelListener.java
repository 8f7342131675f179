/*
 * Cancel handler for an InviteFriendsActivity dialog that only dismisses it, so no SMS invitation
 * goes out.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.content.DialogInterface;

class ManualSmsCancelListener implements DialogInterface.OnCancelListener {
	private final InviteFriendsActivity activity;

	ManualSmsCancelListener(InviteFriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}
}
