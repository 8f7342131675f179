/*
 * Finishes a purchase started by GroupPurchaseClickListener: it logs the outcome and removes the
 * progress notification. It then either swaps the purchase button for the installed marker, or
 * turns the button back on and shows the store's message.
 */
package com.elvalio.itelmobiledialer.ims.stickers;

import android.view.View;
import android.widget.Toast;

import com.lorlato.android.candystore.CandyStore;
import com.lorlato.android.data.PCContentGroup;

/**
 * The store's answer to a group purchase: owned groups show the installed marker; a failure
 * gives the button back.
 */
class GroupPurchaseListener implements CandyStore.PurchaseContentGroupWithStoreCurrencyListener {
	private final StickerGroupDetailsActivity activity;

	GroupPurchaseListener(StickerGroupDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(PCContentGroup contentGroup, String message) {
		StickerGroupDetailsActivity.log("StickerGroupDetails", "purchased " + contentGroup.getContent_group_id());
		// Finds the progress notification by the same hashCode of the group id that was used when
		// it was posted.
		activity.notificationManager.cancel(contentGroup.getContent_group_id().hashCode());
		activity.installedMarker.setVisibility(View.VISIBLE);
		activity.purchaseButton.setVisibility(View.GONE);
	}

	@Override
	public void onFail(PCContentGroup contentGroup, String message) {
		StickerGroupDetailsActivity.log("StickerGroupDetails", "purchase failed: " + message);
		// The store may report a failure without a group; in that case the progress notification
		// is left in place.
		if (contentGroup != null) {
			activity.notificationManager.cancel(contentGroup.getContent_group_id().hashCode());
		}
		// The button was disabled by the click handler, so it is turned back on here to allow
		// another try.
		activity.purchaseButton.setEnabled(true);
		if (message != null) {
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		}
	}
}
