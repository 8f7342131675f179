package com.lorlato.android.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Billing abstraction: each implementation wraps one payment service, named by serviceType().
 * Results arrive through listener callbacks, not return values, so a call returning does not mean
 * the operation has finished.
 */
public interface IPaymentHelper {

    /**
     * Error codes this package reports to listeners, all negative and counting down from -2000.
     * Implementations may also pass the billing service's own response codes straight to fail
     * callbacks, so a listener can receive values outside this set.
     */
    public static final int UNKNOWN_ERROR = -2000;
    public static final int USER_CANCELLED = -2001;
    public static final int CLIENT_SERVICE_FAILURE = -2002;
    public static final int SERVICE_FAILURE = -2003;
    public static final int PAYLOAD_VERIFICATION_FAILED = -2004;
    public static final int PRODUCT_CONSUMPTION_FAILED = -2005;
    public static final int PRODUCT_VALIDATION_FAILED = -2006;
    public static final int PRODUCT_NOT_FOUND = -2007;

    /**
     * Perform setup on a IabHelper instance.
     *
     * @param listener
     */
    public abstract void setup(IPaymentHelper.SetupDoneListener listener);

    /**
     * Query the inventory for the given product ids.
     *
     * @param queryInventoryListener
     */
    public abstract void queryInventory(List<String> productIds,
                                        IPaymentHelper.QueryInventoryListener queryInventoryListener);

    /**
     * Specify whether to consume all owned items or not
     *
     * @param queryInventoryListener
     * @param consumeAllItems
     */
    public abstract void queryInventory(List<String> productIds,
                                        IPaymentHelper.QueryInventoryListener queryInventoryListener,
                                        boolean consumeAllItems);

    /**
     * Purchase a currency product
     *
     * @param activity
     * @param product
     * @param purchaseCurrencyListener
     */
    public abstract void purchaseCurrency(final Activity activity,
                                          final ProductDetails product,
                                          final IPaymentHelper.PurchaseCurrencyListener purchaseCurrencyListener);

    /**
     * Purchase a Content group product
     *
     * @param activity
     * @param productId
     * @param purchaseContentGroupListener
     */
    public abstract void purchaseContentGroup(final Activity activity,
                                              final String productId,
                                              final IPaymentHelper.PurchaseContentGroupListener purchaseContentGroupListener);


    /**
     * Generate a developer payload that associates the store user id with the product sku.
     *
     * @param product
     * @return String
     */
    public abstract String generateDeveloperPayload(ProductDetails product);

    /**
     * Handle activity result from activity that launched for result.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @return boolean
     */
    public abstract boolean handleActivityResult(int requestCode, int resultCode,
                                                 Intent data);


    /**
     * Get request code for purchase currency.
     *
     * @return int
     */
    public abstract int getPurchaseCurrencyRequestCode();

    /**
     * Get request code for purchase content group.
     *
     * @return int
     */
    public abstract int getPurchaseContentGroupCode();

    /**
     * Returns true if a connection to in-app billing has been established.
     *
     * @return boolean
     */
    public abstract boolean isSetupDone();

    /**
     * This interface is used to notify the listener that
     * the setup process is complete.
     */
    public static interface SetupDoneListener {
        public abstract void onSetupSuccess();

        /**
         * errorCode may be 0 with a null errorMessage, so listeners must not dereference the
         * message unchecked.
         */
        public abstract void onSetupFail(int errorCode, String errorMessage);
    }

    /**
     * This interface is used to notify the listener that
     * queryInventory process is complete.
     */
    public static interface QueryInventoryListener {

        /**
         * Query inventory success callback.
         *
         * @param productInventory
         */
        public abstract void onQueryInventorySuccess(Map<String, ProductDetails> productInventory);

        /**
         * Query inventory fail callback.
         */
        public abstract void onQueryInventoryFail();
    }

    /**
     * This interface is used to notify the listener that
     * Purchase currency process is complete.
     */
    public static interface PurchaseCurrencyListener {

        /**
         * Purchase success callback.
         *
         * @param product
         * @param orderID
         * @param purchaseToken
         * @param purchaseDate
         * @param purchaseSignature
         */
        public abstract void onPurchaseCurrencySuccess(ProductDetails product, String orderID,
                                                       Object purchaseToken, Date purchaseDate,
                                                       String purchaseSignature);

        /**
         * Purchase fail callback.
         *
         * @param product
         * @param errorCode
         */
        public abstract void onPurchaseCurrencyFail(final ProductDetails product, int errorCode);
    }


    /**
     * This interface is used to notify the listener that
     * Purchase Content group process is complete.
     */
    public static interface PurchaseContentGroupListener {

        /**
         * Purchase success callback.
         *
         * @param product
         * @param orderID
         * @param purchaseToken
         * @param purchaseDate
         * @param purchaseSignature
         */
        public abstract void onPurchaseContentGroupSuccess(ProductDetails product, String orderID,
                                                           Object purchaseToken, Date purchaseDate,
                                                           String purchaseSignature);

        /**
         * Purchase fail callback.
         *
         * @param productId
         * @param errorCode
         */
        public abstract void onPurchaseContentGroupFail(String productId, int errorCode);
    }

    /**
     * Returns the type of payment service this helper class is helping.
     *
     * @return String
     */
    public String serviceType();

}
