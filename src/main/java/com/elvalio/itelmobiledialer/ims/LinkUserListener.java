package com.elvalio.itelmobiledialer.ims;

import android.util.Log;

import com.lorlato.android.user.PicoUser;

/**
 * The sticker store links its user to the phone number; a failure is only logged, the next
 * chat screen tries again.
 */
class LinkUserListener implements PicoUser.LinkStoreUserWithPhoneNumberListener {
	private final MessageActivity activity;

	LinkUserListener(MessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLinkStoreUserSuccess(PicoUser user) {
		Log.d("MessageActivity", "store user linked to the phone number");
	}

	@Override
	public void onLinkStoreUserFail(PicoUser user) {
		Log.w("MessageActivity", "could not link the store user to the phone number");
	}
}
