/*
 * Negative button handler for an InviteFriendsActivity dialog that only dismisses it, leaving the
 * typed text unsent.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.content.DialogInterface;

class ManualEmailNegativeListener implements DialogInterface.OnClickListener {
	private final InviteFriendsActivity activity;

	ManualEmailNegativeListener(InviteFriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
