/*
 * Handles a tap on the group details screen's purchase button. It checks the wallet against the
 * price passed in the launching intent, posts a progress notification, and starts the
 * store-currency purchase.
 */
package com.elvalio.itelmobiledialer.ims.stickers;

import android.view.View;

/**
 * Buys the loaded group with store currency, or offers coins when the wallet is short.
 */
class GroupPurchaseClickListener implements View.OnClickListener {
	private final StickerGroupDetailsActivity activity;

	GroupPurchaseClickListener(StickerGroupDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The group has not loaded yet, so a tap does nothing.
		if (activity.contentGroup == null) {
			return;
		}
		// The price defaults to 0 when the extra is missing, so a balance of 0 still passes that
		// check.
		if (activity.walletBalance < activity.getIntent().getIntExtra("groupPrice", 0)) {
			activity.showLowCoinsDialog();
			return;
		}
		// The button stays disabled until GroupPurchaseListener reports back. The notification id
		// is the hashCode of the group id, the same id that listener cancels.
		activity.purchaseButton.setEnabled(false);
		activity.notificationBuilder.setContentTitle(activity.getIntent().getStringExtra("groupName"));
		activity.notificationManager.notify(activity.contentGroup.getContent_group_id().hashCode(), activity.notificationBuilder.build());
		activity.purchaseContentGroup(activity.contentGroup);
	}
}
