package com.lorlato.android.billing.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's one in-app billing helper, driven by GooglePaymentHelper.
 * Google Play's billing service is not part of this build (there is no IInAppBillingService to
 * bind), so setup fails as on a device without Play, and every query, purchase or consumption
 * ends unpaid with a failure result.
 */
public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_NOT_SET_UP = -1008;

	private static final IabHelper instance = new IabHelper();

	Context mContext;
	String mSignatureBase64;
	boolean mSetupDone = false;
	boolean mDebugLog = false;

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
		mContext = context.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		mSetupDone = false;
		if (listener != null) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public boolean isSetupDone() {
		return mSetupDone;
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		if (listener != null) {
			listener.onQueryInventoryFinished(notSetUp(), null);
		}
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		logDebug("Purchase of " + sku + " not started: billing not set up.");
		if (listener != null) {
			listener.onIabPurchaseFinished(notSetUp(), null);
		}
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		if (listener != null) {
			listener.onConsumeFinished(purchase, notSetUp());
		}
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		if (listener != null) {
			List<IabResult> results = new ArrayList<IabResult>();
			for (int i = 0; i < purchases.size(); i++) {
				results.add(notSetUp());
			}
			listener.onConsumeMultiFinished(purchases, results);
		}
	}

	/**
	 * No purchase flow is ever launched, so no activity result belongs to this helper.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	private IabResult notSetUp() {
		return new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up.");
	}

	private void logDebug(String msg) {
		if (mDebugLog) Log.d("IabHelper", msg);
	}
}
