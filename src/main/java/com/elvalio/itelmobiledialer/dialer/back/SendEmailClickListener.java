/*
 * Dialog button handler that passes selectedContactIds, which InviteContactsFragment fills before
 * showing its dialog, to sendEmailInvitation.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.content.DialogInterface;

class SendEmailClickListener implements DialogInterface.OnClickListener {
	private final InviteFriendsActivity activity;

	SendEmailClickListener(InviteFriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		InviteFriendsActivity.sendEmailInvitation(activity, activity.selectedContactIds);
	}
}
