/*
 * Holds one in-app purchase. The constructor parses the JSON text once, copies the order id, SKU,
 * purchase time and developer payload into fields, and keeps the original text and the signature
 * as given. Missing keys do not fail: optString gives an empty string and optLong gives 0, so
 * getPurchaseDate then returns the epoch. Only text that cannot be parsed throws JSONException.
 */
package com.lorlato.android.billing.google;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app billing purchase, read from the purchase JSON that Google Play signs.
 */
public class Purchase {
	String mItemType;
	String mOrderId;
	String mSku;
	long mPurchaseTime;
	String mDeveloperPayload;
	String mOriginalJson;
	String mSignature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(mOriginalJson);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mPurchaseTime = o.optLong("purchaseTime");
		mDeveloperPayload = o.optString("developerPayload");
		mSignature = signature;
	}

	public String getItemType() { return mItemType; }
	public String getOrderId() { return mOrderId; }
	public String getSku() { return mSku; }
	public long getPurchaseTime() { return mPurchaseTime; }
	public Date getPurchaseDate() { return new Date(mPurchaseTime); }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }

	@Override
	public String toString() { return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson; }
}
