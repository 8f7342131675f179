/*
 * Ties the PayPal service to an activity's lifecycle: onCreate starts PayPalService with the
 * shared configuration passed as an intent extra, and onDestroy stops it.
 */
package com.draronia.zipt.utils;

import android.app.Activity;
import android.content.Intent;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalService;

/**
 * Starts and stops the PayPal service around the top-up screen.
 */
public class PayPalUtils {

    /**
     * Built once when the class loads and reused for every service start.
     */
    private static final PayPalConfiguration config = new PayPalConfiguration()
            .environment(PayPalConfiguration.ENVIRONMENT_SANDBOX)
            .clientId("YOUR_PAYPAL_CLIENT_ID");

    public static void onCreate(Activity activity) {
        Intent intent = new Intent(activity, PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        activity.startService(intent);
    }

    public static void onDestroy(Activity activity) {
        activity.stopService(new Intent(activity, PayPalService.class));
    }
}
