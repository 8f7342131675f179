/*
 * Receives the store's coin-purchase callbacks for StoreCurrencyPurchaseActivity. It either
 * refreshes that activity's balance label or shows a short toast.
 */
package com.elvalio.itelmobiledialer.ims.stickers;

import android.widget.Toast;

import com.lorlato.android.billing.ProductDetails;
import com.lorlato.android.candystore.CandyStore;
import com.lorlato.android.data.PCStoreUser;
import com.lorlato.android.user.PicoUser;

import java.util.Date;

/**
 * A coin purchase's result: success shows the new balance.
 */
class CurrencyPurchaseListener implements CandyStore.PurchaseCurrencyListener {
	private final StoreCurrencyPurchaseActivity activity;

	CurrencyPurchaseListener(StoreCurrencyPurchaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPurchaseCurrencySuccess(ProductDetails product, String orderID, Object purchaseToken, Date purchaseDate,
			String purchaseSignature) {
		// The balance is read again from the current user's store account; if there is no store
		// user, the label keeps its old value.
		PCStoreUser storeUser = PicoUser.currentUser().getStoreUser();
		if (storeUser != null) {
			activity.currentCurrencyView.setText("" + storeUser.getWallet().getBalance());
		}
	}

	@Override
	public void onPurchaseCurrencyFail(ProductDetails product, int errorCode) {
		// The numeric error code is shown as is; for example, code 7 gives "Purchase failed (7)".
		Toast.makeText(activity, "Purchase failed (" + errorCode + ")", Toast.LENGTH_SHORT).show();
	}
}
