/*
 * Cancel handler for an InviteFriendsActivity dialog that only dismisses it, so no invitation is
 * sent.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.content.DialogInterface;

class ManualEmailCancelListener implements DialogInterface.OnCancelListener {
	private final InviteFriendsActivity activity;

	ManualEmailCancelListener(InviteFriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}
}
