/*
 * Answers in-app billing calls at once, on the caller's thread, from one shared object. startSetup
 * only marks the helper as set up and reports success. queryInventoryAsync needs that mark and
 * reports IABHELPER_NOT_SET_UP without it, while purchases and consumptions ignore it and depend
 * only on mPaid. The query, purchase and consume methods do nothing when their listener is null,
 * and each listener has run before its method returns, so no callback comes later.
 */
package com.lorlato.android.billing.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play's in-app billing, driven by GooglePaymentHelper: a Play store that is
 * present, where nothing is ever paid. Setup succeeds; an inventory query lists each SKU asked for,
 * with the SKU as its id and title and no price, as the stand-in has no catalogue; every purchase
 * and consumption answers unpaid with a failure result, unless a test's own call to setPaid(true)
 * makes them succeed.
 */
public class IabHelper {

	/**
	 * 0 is the only code IabResult.isSuccess accepts; 6 marks both unpaid requests and JSON
	 * failures.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int IABHELPER_NOT_SET_UP = -1008;

	/**
	 * Created eagerly behind a private constructor, so getInstance always returns this object and
	 * its flags are shared by every caller in the process.
	 */
	private static final IabHelper instance = new IabHelper();

	Context mContext;
	String mSignatureBase64;
	boolean mSetupDone = false;
	boolean mDebugLog = false;
	boolean mPaid = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	private IabHelper() {
	}

	public static IabHelper getInstance() {
		return instance;
	}

	public void initialize(Context context, String base64PublicKey) {
		// The application context is kept because this singleton lives as long as the process.
		mContext = context.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		// Set before the listener runs, so the listener can query the inventory at once; nothing
		// resets it.
		mSetupDone = true;
		if (listener != null) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
		}
	}

	/** Only a test calls this: purchases and consumptions then succeed. */
	public void setPaid(boolean paid) {
		mPaid = paid;
	}

	public boolean isSetupDone() {
		return mSetupDone;
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		if (listener == null) return;
		if (!mSetupDone) {
			listener.onQueryInventoryFinished(notSetUp(), null);
			return;
		}
		Inventory inventory = new Inventory();
		try {
			// One SkuDetails per SKU, in list order, with productId and title both set to the SKU
			// and type inapp; for example ["pack1"] gives one entry whose id and title are pack1
			// and which has no price key.
			for (String sku : moreSkus) {
				inventory.addSkuDetails(new SkuDetails(new JSONObject().put("productId", sku)
						.put("type", "inapp").put("title", sku).toString()));
			}
		} catch (JSONException e) {
			listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, e.getMessage()), null);
			return;
		}
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		if (listener == null) return;
		// Setup is not checked here; with mPaid false the listener gets response 6 and a null
		// purchase.
		if (!mPaid) {
			logDebug("Purchase of " + sku + " not paid.");
			listener.onIabPurchaseFinished(unpaid(), null);
			return;
		}
		try {
			// The order id is "order." followed by the current milliseconds, and the signature is
			// empty. JSONObject.put removes a key whose value is null, so a null extraData is read
			// back by Purchase as an empty developer payload.
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
					new Purchase("inapp", new JSONObject().put("orderId", "order." + System.currentTimeMillis())
							.put("productId", sku).put("purchaseTime", System.currentTimeMillis())
							.put("developerPayload", extraData).toString(), ""));
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, e.getMessage()), null);
		}
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		if (listener != null) {
			listener.onConsumeFinished(purchase, consumed());
		}
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		if (listener != null) {
			List<IabResult> results = new ArrayList<IabResult>();
			// One result per purchase, at the same index; all of them are equal because they all
			// read mPaid. An empty list gives an empty result list.
			for (int i = 0; i < purchases.size(); i++) {
				results.add(consumed());
			}
			listener.onConsumeMultiFinished(purchases, results);
		}
	}

	/**
	 * The purchase flow answers at once, so no activity result belongs to this helper.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	private IabResult notSetUp() {
		return new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up.");
	}

	private IabResult unpaid() {
		return new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Not paid.");
	}

	private IabResult consumed() {
		// Success only when mPaid is true; otherwise the same response 6 as an unpaid purchase.
		return mPaid ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume.") : unpaid();
	}

	private void logDebug(String msg) {
		if (mDebugLog) Log.d("IabHelper", msg);
	}
}
