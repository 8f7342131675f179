package com.draronia.zipt.utils.inappbilling;

import android.app.Activity;

import com.lorlato.android.billing.google.IabException;

import java.util.List;

/**
 * The top-up screen's Play billing helper. It runs on the sticker SDK's billing helper
 * (com.lorlato.android.billing.google.IabHelper, the stand-in where nothing is ever paid) and keeps
 * this app's form of it: the listeners are named here, and the inventory query throws IabException
 * while billing is not set up.
 */
public class IabHelper {

    public interface QueryInventoryFinishedListener extends com.lorlato.android.billing.google.IabHelper.QueryInventoryFinishedListener {
    }

    public interface OnIabPurchaseFinishedListener extends com.lorlato.android.billing.google.IabHelper.OnIabPurchaseFinishedListener {
    }

    private final com.lorlato.android.billing.google.IabHelper play = com.lorlato.android.billing.google.IabHelper.getInstance();

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) throws IabException {
        if (!play.isSetupDone()) {
            throw new IabException(com.lorlato.android.billing.google.IabHelper.IABHELPER_NOT_SET_UP, "IAB helper is not set up.");
        }
        play.queryInventoryAsync(querySkuDetails, moreSkus, listener);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        play.launchPurchaseFlow(act, sku, requestCode, listener, extraData);
    }
}
