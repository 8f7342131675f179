/*
 * Starts the billing library's setup from an activity and reports success to a listener;
 * getBuyHelper hands out one lazily created IabHelper wrapper.
 */
package com.draronia.zipt.utils.inappbilling;

import android.app.Activity;

import com.lorlato.android.billing.google.IabResult;

/**
 * Sets up Play billing for the top-up screen and hands out its helper.
 */
public class GoogleBuy {

    public interface IabHelperInitListener {
        void iabIsSetResponse(boolean isSet);
    }

    private static IabHelper buyHelper;

    public static void initBuy(final IabHelperInitListener listener, Activity activity) {
        com.lorlato.android.billing.google.IabHelper play = com.lorlato.android.billing.google.IabHelper.getInstance();
        play.initialize(activity, null);
        play.startSetup(new com.lorlato.android.billing.google.IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // Only the success flag reaches the caller; the rest of the IabResult is dropped.
                listener.iabIsSetResponse(result.isSuccess());
            }
        });
    }

    public static IabHelper getBuyHelper() {
        if (buyHelper == null) {
            // Created on the first call and reused on every later one.
            buyHelper = new IabHelper();
        }
        return buyHelper;
    }
}
