/*
 * Dialog button handler that passes selectedContactIds, which InviteContactsFragment fills before
 * showing its dialog, to sendSmsInvitation.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.content.DialogInterface;

class SendSmsClickListener implements DialogInterface.OnClickListener {
	private final InviteFriendsActivity activity;

	SendSmsClickListener(InviteFriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		InviteFriendsActivity.sendSmsInvitation(activity, activity.selectedContactIds);
	}
}
