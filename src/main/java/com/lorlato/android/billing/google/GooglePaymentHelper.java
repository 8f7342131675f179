/*
 * Adapts Google Play in-app billing, reached through the shared IabHelper instance, to the
 * IPaymentHelper contract, with every outcome delivered through listener callbacks. The
 * constructor only initializes the helper; setup() must finish before inventory queries or
 * purchases are made. A successful queryInventory caches its Inventory in productInventory, which
 * purchaseCurrency later reads when the store reports an item as already owned. Each purchase
 * carries a "storeUserId/sku" developer payload that is built before launch and checked again in
 * the callbacks. Currency purchases are consumed right after a verified purchase, while
 * content-group purchases stay owned unless their payload fails verification. The hosting Activity
 * must forward its results to handleActivityResult so that purchase flows can complete.
 */
package com.lorlato.android.billing.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorlato.android.billing.IPaymentHelper;
import com.lorlato.android.billing.ProductDetails;
import com.lorlato.android.data.PCStoreUser;
import com.lorlato.android.user.PicoUser;
import com.lorlato.android.utils.PCLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class GooglePaymentHelper implements IPaymentHelper {

    /**
     * Inventory from the most recent successful queryInventory, replaced on each one and null
     * until the first; purchaseCurrency falls back to it when a purchase is reported as already
     * owned.
     */
    Inventory productInventory;
    /**
     * Assigned only in the constructor, from IabHelper.getInstance(), so every GooglePaymentHelper
     * drives the same helper; most methods and callbacks still test it for null before use.
     */
    IabHelper iabHelper;

    /**
     * Public constructor for GooglePaymentHelper. Creates and initializes
     * IabHelper with {@code context} but does not perform setup on it except
     * enable debug logging on.
     *
     * @param context
     */
    public GooglePaymentHelper(Context context) {
        // Passes a null public key on to IabHelper.initialize.
        this(context, null);
    }

    /**
     * Public constructor for GooglePaymentHelper. Creates and initializes
     * IabHelper with {@code context} and {@code base64PublicKey} but does not perform
     * setup on it except enable debug logging on.
     *
     * @param context
     * @param base64PublicKey
     */
    public GooglePaymentHelper(Context context, String base64PublicKey) {
        // Debug logging is always switched on, and no setup is started here: callers must still
        // call setup() and wait for its listener.
        iabHelper = IabHelper.getInstance();
        iabHelper.enableDebugLogging(true);
        iabHelper.initialize(context, base64PublicKey);
    }

    /**
     * Perform setup on a IabHelper instance.
     *
     * @param listener
     */
    @Override
    public void setup(final IPaymentHelper.SetupDoneListener listener) {
        // Setup runs asynchronously, and the listener receives exactly one callback, either
        // onSetupFail or onSetupSuccess.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(IabResult result) {

                PCLogger.d("ExampleStoreSDK", "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.e("ExampleStoreSDK", "Problem setting up in-app billing: " + result);
                    // The IabResult response code and message are forwarded unchanged, so
                    // onSetupFail can receive store codes rather than only the constants in
                    // IPaymentHelper.
                    listener.onSetupFail(result.mResponse, result.mMessage);
                    return;
                }

                if (iabHelper == null) {
                    // This failure path reports code 0 with a null message.
                    listener.onSetupFail(0, null);
                } else {
                    PCLogger.d("ExampleStoreSDK", "Setup successful.");
                    listener.onSetupSuccess();
                }
            }
        });
    }

    /**
     * Query the inventory for the given product ids, consuming owned items.
     *
     * @param queryInventoryListener
     */
    @Override
    public void queryInventory(final List<String> productIds,
                               final IPaymentHelper.QueryInventoryListener queryInventoryListener) {
        // Defaults to consuming owned items that pass payload verification.
        queryInventory(productIds, queryInventoryListener, true);
    }

    /**
     * Specify whether to consume all owned items or not
     *
     * @param queryInventoryListener
     * @param consumeAllItems
     */
    @Override
    public void queryInventory(final List<String> productIds,
                               final IPaymentHelper.QueryInventoryListener queryInventoryListener,
                               final boolean consumeAllItems) {
        // With no helper, nothing is queried and the listener is never called.
        if (iabHelper != null) {

            // The leading true asks IabHelper to fetch product details together with purchases,
            // limited to the ids passed in.
            iabHelper.queryInventoryAsync(true, productIds, new IabHelper.QueryInventoryFinishedListener() {

                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

                    PCLogger.d("ExampleStoreSDK", "Query inventory finished.");

                    // Is it a failure?
                    if (iabHelper == null) {
                        queryInventoryListener.onQueryInventoryFail();
                    } else if (result.isFailure()) {
                        Log.e("ExampleStoreSDK", "Failed to query inventory: " + result);
                        // The cached productInventory is left unchanged on failure.
                        queryInventoryListener.onQueryInventoryFail();
                        return;
                    } else {
                        // Store this inventory for future consumer requests
                        productInventory = inventory;

                        // Only the requested ids are examined, and a purchase whose payload does
                        // not match the current store user is left unconsumed.
                        if (consumeAllItems) {
                            // Consume already owned items with a valid payload
                            List<Purchase> purchases = new ArrayList<Purchase>();
                            for (String id : productIds) {
                                Purchase purchase = inventory.getPurchase(id);
                                if (purchase != null
                                        && verifyDeveloperPayload(purchase)) {
                                    // Consume owned item
                                    PCLogger.d("ExampleStoreSDK", "Unconsumed item (" + id + ") found, consuming it now...");
                                    purchases.add(purchase);
                                }
                            }

                            // Consumption runs in the background and its outcome goes only to
                            // consumeMultiFinishedListener; the success callback below does not
                            // wait for it.
                            if (purchases.size() > 0) {
                                iabHelper.consumeAsync(purchases, consumeMultiFinishedListener);
                            }
                        }

                        // The map is built from the same Inventory queried before any consumption
                        // started, so ownership in it reflects the state at query time.
                        Map<String, ProductDetails> productMap = inventory.getSkus(productIds);

                        queryInventoryListener.onQueryInventorySuccess(productMap);
                    }
                }

            });
        }
    }

    /**
     * Purchase a currency product
     *
     * @param activity
     * @param product
     * @param purchaseCurrencyListener
     */
    @Override
    public void purchaseCurrency(final Activity activity,
                                 final ProductDetails product,
                                 final IPaymentHelper.PurchaseCurrencyListener purchaseCurrencyListener) {

        if (iabHelper == null) {
            // Fails at once without launching a purchase flow.
            purchaseCurrencyListener.onPurchaseCurrencyFail(product, CLIENT_SERVICE_FAILURE);
        } else {
            // The payload is handed to launchPurchaseFlow as its last argument and comes back
            // inside the Purchase, where verifyDeveloperPayload checks it.
            String payload = generateDeveloperPayload(product);
            final String sku = product.getSku();

            // Request code 1001 lets handleActivityResult route the returning activity result to
            // this flow.
            int requestCode = getPurchaseCurrencyRequestCode();
            iabHelper.launchPurchaseFlow(activity, sku, requestCode, new IabHelper.OnIabPurchaseFinishedListener() {

                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase productPurchased) {
                    PCLogger.d("ExampleStoreSDK", "Purchase finished: " + result
                            + ", purchase: " + productPurchased);

                    // Set only when the already-owned fallback finds a stored purchase; it then
                    // lets that path pass the failure check further down.
                    boolean successfullyPurchased = false;

                    // Don't process if user explicitly cancelled purchase
                    if (result.getResponse() == -1005) {
                        PCLogger.d("ExampleStoreSDK", "User cancelled purchase!");
                        purchaseCurrencyListener.onPurchaseCurrencyFail(product,
                                USER_CANCELLED);
                        return;
                    }
                    // Item already owned: fall back to the purchase stored in the inventory
                    if (result.getResponse() == 7) {
                        PCLogger.d("ExampleStoreSDK", "Item already owned!");
                        // The cached inventory is consulted only when the flow returned no
                        // Purchase. Example: response 7 with a null purchase and an inventory
                        // holding the sku sets successfullyPurchased, and the flow continues to
                        // payload verification and consumption.
                        if (productPurchased == null) {
                            productPurchased = productInventory.getPurchase(sku);
                            if (productPurchased != null) {
                                successfullyPurchased = true;
                            }
                        }
                    }
                    // Reached when the fallback found nothing, and also for any other result that
                    // arrived without a Purchase; both cases are reported as UNKNOWN_ERROR.
                    if (productPurchased == null) {
                        Log.e("ExampleStoreSDK", "\n***\nProduct owned but no purchase records found!\n***");
                        purchaseCurrencyListener.onPurchaseCurrencyFail(product,
                                UNKNOWN_ERROR);
                        return;
                    }
                    final String orderID = productPurchased.getOrderId();
                    // The token passed to the listener is the purchase's original JSON, which
                    // pairs with the signature read next.
                    final String purchaseToken = productPurchased.getOriginalJson();
                    final Date purchaseDate = productPurchased.getPurchaseDate();
                    final String purchaseSignature = productPurchased.getSignature();

                    PCLogger.d("ExampleStoreSDK", "Result failure: " + result.isFailure());

                    PCLogger.d("ExampleStoreSDK", "Transaction Id: " + orderID);
                    PCLogger.d("ExampleStoreSDK", "Purchase token: " + purchaseToken);

                    PCLogger.d("ExampleStoreSDK", "Purchase time: " + productPurchased.getPurchaseTime());
                    PCLogger.d("ExampleStoreSDK", "Purchase date:" + purchaseDate);
                    PCLogger.d("ExampleStoreSDK", "Purchase signature:" + purchaseSignature);

                    PCLogger.d("ExampleStoreSDK", "Purchase payload:" + productPurchased.getDeveloperPayload());

                    if (iabHelper == null) {
                        purchaseCurrencyListener.onPurchaseCurrencyFail(product, CLIENT_SERVICE_FAILURE);
                        return;
                    }

                    // Is it a failure?
                    if (result.isFailure() && !successfullyPurchased) {
                        // Store response codes are forwarded as-is; the already-owned fallback
                        // skips this branch because successfullyPurchased is true.
                        purchaseCurrencyListener.onPurchaseCurrencyFail(product, result.getResponse());
                        return;
                    }

                    // A purchase whose payload was made for another store user or sku is rejected
                    // here and is never consumed.
                    if (!verifyDeveloperPayload(productPurchased)) {
                        purchaseCurrencyListener.onPurchaseCurrencyFail(product, PAYLOAD_VERIFICATION_FAILED);
                        return;
                    }

                    //We do have a valid purchase now
                    //Launch consume purchase

                    PCLogger.d("ExampleStoreSDK", "[GooglePaymentHelper] Purchase successful.");

                    // Consume item
                    iabHelper.consumeAsync(productPurchased,
                            new IabHelper.OnConsumeFinishedListener() {

                                // Consuming the purchase makes the currency buyable again. Success
                                // is reported only after consumption completes, so a failed
                                // consume yields PRODUCT_CONSUMPTION_FAILED even though payment
                                // has already gone through.
                                @Override
                                public void onConsumeFinished(Purchase purchase,
                                                              IabResult result) {

                                    PCLogger.d("ExampleStoreSDK", "Consumption finished. Purchase: "
                                            + purchase + ", result: " + result);

                                    // If we were disposed of in the meantime,
                                    // quit.
                                    if (iabHelper == null) {
                                        purchaseCurrencyListener.onPurchaseCurrencyFail(product,
                                                CLIENT_SERVICE_FAILURE);
                                        return;
                                    }

                                    // The sku check ties the consumed purchase to the product this
                                    // flow bought.
                                    if (result.isSuccess()
                                            && purchase.getSku().equals(sku)) {
                                        purchaseCurrencyListener.onPurchaseCurrencySuccess(product, orderID,
                                                purchaseToken, purchaseDate, purchaseSignature);
                                    } else {
                                        Log.e("ExampleStoreSDK", "Error while consuming: " + result);
                                        purchaseCurrencyListener.onPurchaseCurrencyFail(product,
                                                PRODUCT_CONSUMPTION_FAILED);
                                        return;
                                    }

                                }
                            });

                }

            }, payload);

        }
    }

    /**
     * Purchase a Content group product
     *
     * @param activity
     * @param productId
     * @param purchaseContentGroupListener
     */
    @Override
    public void purchaseContentGroup(final Activity activity,
                                     final String productId,
                                     final IPaymentHelper.PurchaseContentGroupListener purchaseContentGroupListener) {

        PCLogger.d("ExampleStoreSDK", "[GooglePaymentHelper.purchaseContentGroup]");

        // Fails at once without querying the store.
        if (iabHelper == null) {
            purchaseContentGroupListener.onPurchaseContentGroupFail(productId, CLIENT_SERVICE_FAILURE);
        } else {
            // Content groups are queried one at a time, through a single-item id list.
            List<String> productIds = new ArrayList<String>();
            productIds.add(productId);

            // Passes consumeAllItems as false so an owned content group survives the query and can
            // be detected below.
            queryInventory(productIds, new IPaymentHelper.QueryInventoryListener() {

                @Override
                public void onQueryInventorySuccess(Map<String, ProductDetails> productMap) {
                    // An id missing from the map ends in PRODUCT_NOT_FOUND further down.
                    if (productMap.containsKey(productId)) {
                        final ProductDetails productDetails = productMap.get(productId);

                        // Map values are treated as SkuDetails so the purchase attached to the
                        // product can be reached; it is null when the product is not owned.
                        Purchase productPurchased = ((SkuDetails) productDetails).getPurchase();

                        // An owned product with a verified payload is reported as a success
                        // straight away, with no new purchase flow.
                        if (productDetails.isOwned() && productPurchased != null) {
                            Log.w("ExampleStoreSDK", "Product (" + productDetails.getSku()
                                    + ") is already purchased! Dispatching success callback...");
                            if (verifyDeveloperPayload(productPurchased)) {
                                final String purchaseToken = productPurchased.getOriginalJson();

                                purchaseContentGroupListener.onPurchaseContentGroupSuccess(productDetails,
                                        productPurchased.getOrderId(), purchaseToken,
                                        productPurchased.getPurchaseDate(),
                                        productPurchased.getSignature());
                            } else {
                                // On a payload mismatch the stale purchase is consumed and the
                                // whole method restarts, querying the inventory again from
                                // scratch.
                                Log.e("ExampleStoreSDK", "Payload verification failed for product (" + productPurchased.getSku()
                                        + "), consuming purchase and re-starting new purchase...");
                                // Consume item
                                iabHelper.consumeAsync(productPurchased,
                                        new IabHelper.OnConsumeFinishedListener() {

                                            @Override
                                            public void onConsumeFinished(Purchase purchase,
                                                                          IabResult result) {

                                                PCLogger.d("ExampleStoreSDK", "Consumption completed.");

                                                // If we were disposed of in the meantime,
                                                // quit.
                                                if (iabHelper == null) {
                                                    // Reported as UNKNOWN_ERROR, unlike the
                                                    // CLIENT_SERVICE_FAILURE used for the same check
                                                    // elsewhere.
                                                    purchaseContentGroupListener.onPurchaseContentGroupFail(productId,
                                                            UNKNOWN_ERROR);
                                                    return;
                                                }

                                                // Both branches call purchaseContentGroup again;
                                                // after a successful consume the product is no
                                                // longer owned, so the next pass reaches the
                                                // purchase flow.
                                                if (result.isSuccess()
                                                        && purchase.getSku().equals(productId)) {
                                                    // start a new Purchase flow
                                                    purchaseContentGroup(activity, productId, purchaseContentGroupListener);
                                                } else {
                                                    Log.e("ExampleStoreSDK", "Error while consuming: " + result);
                                                    purchaseContentGroup(activity, productId, purchaseContentGroupListener);
                                                }

                                            }
                                        });
                            }
                        } else {
                            // Not-owned path: build the payload and launch a new purchase flow.
                            String payload = generateDeveloperPayload(productDetails);
                            final String sku = productDetails.getSku();

                            // Request code 2001 keeps content-group results apart from currency
                            // results, which use 1001.
                            int requestCode = getPurchaseContentGroupCode();

                            // Content-group purchases are not consumed here, so they stay owned
                            // and later calls take the already-owned branch above.
                            iabHelper.launchPurchaseFlow(activity, sku, requestCode, new IabHelper.OnIabPurchaseFinishedListener() {

                                        @Override
                                        public void onIabPurchaseFinished(IabResult result, Purchase productPurchased) {
                                            PCLogger.d("ExampleStoreSDK", "Purchase finished: " + result
                                                    + ", purchase: " + productPurchased);

                                            // Don't process if user explicitly cancelled purchase
                                            if (result.getResponse() == -1005) {
                                                PCLogger.d("ExampleStoreSDK", "User cancelled purchase!");
                                                // Failures in this flow pass the sku read from
                                                // productDetails rather than the requested
                                                // productId.
                                                purchaseContentGroupListener.onPurchaseContentGroupFail(sku,
                                                        USER_CANCELLED);
                                                return;
                                            }

                                            // Is it a failure?
                                            if (result.isFailure()) {
                                                // Store response codes are forwarded unchanged.
                                                purchaseContentGroupListener.onPurchaseContentGroupFail(sku, result.getResponse());
                                                return;
                                            }

                                            // An unverified payload is reported but not consumed
                                            // here; the next call to this method consumes it on
                                            // the owned-product branch.
                                            if (!verifyDeveloperPayload(productPurchased)) {
                                                purchaseContentGroupListener.onPurchaseContentGroupFail(sku, PAYLOAD_VERIFICATION_FAILED);
                                                return;
                                            }

                                            final String signature = productPurchased.getSignature();
                                            final String purchaseToken = productPurchased.getOriginalJson();

                                            // Success is reported without consuming, since content
                                            // groups are meant to stay owned.
                                            purchaseContentGroupListener.onPurchaseContentGroupSuccess(productDetails,
                                                    productPurchased.getOrderId(), purchaseToken,
                                                    productPurchased.getPurchaseDate(),
                                                    signature);

                                        }

                                    }, payload
                            );
                        }
                    } else {
                        purchaseContentGroupListener.onPurchaseContentGroupFail(productId,
                                PRODUCT_NOT_FOUND);
                    }
                }

                @Override
                public void onQueryInventoryFail() {
                    // Any failure of the inner query becomes SERVICE_FAILURE.
                    purchaseContentGroupListener.onPurchaseContentGroupFail(productId, SERVICE_FAILURE);
                }
            }, false);

        }

    }

    /**
     * Generate a developer payload that associates the store user id with the product sku.
     *
     * @param product
     * @return String
     */
    @Override
    public String generateDeveloperPayload(ProductDetails product) {
        // A null product yields the empty payload.
        String payload = "";

        if (product != null) {
            // Example: store user id "u42" and sku "gems_100" give "u42/gems_100".
            // verifyDeveloperPayload rebuilds the same format, so the two must change together.
            PCStoreUser storeUser = PicoUser.currentUser().getStoreUser();
            final String sku = product.getSku();
            payload = storeUser.getStore_user_id() + "/" + sku;
        }

        return payload;
    }

    /**
     * Handle activity result from activity that launched for result.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @return boolean
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode,
                                        Intent data) {
        // Returns IabHelper's answer on whether it handled the result, or false when there is no
        // helper; the Activity should forward onActivityResult here.
        if (iabHelper != null) {
            return iabHelper.handleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    @Override
    public int getPurchaseCurrencyRequestCode() {
        // Matched against the requestCode in handleActivityResult; it must differ from the
        // content-group code.
        return 1001;
    }

    @Override
    public int getPurchaseContentGroupCode() {
        // Request code used for content-group purchase flows.
        return 2001;
    }

    @Override
    public boolean isSetupDone() {
        // Reads the helper's setup state directly.
        return iabHelper.isSetupDone();
    }


    // Callback for when consumption of multiple purchases is finished
    IabHelper.OnConsumeMultiFinishedListener consumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {

        // Used only by queryInventory's bulk consumption. Failures are only logged, because the
        // query listener has already received its callback.
        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases,
                                           List<IabResult> results) {
            PCLogger.d("ExampleStoreSDK", "Consumption finished. Purchases: "
                    + purchases + ", result: " + results);

            // If we were disposed of in the meantime,
            // quit.
            if (iabHelper == null) {
                return;
            }
            for (IabResult result : results) {
                if (!result.isSuccess()) {
                    Log.e("ExampleStoreSDK", "Error while consuming: " + result);
                }
            }
        }

    };

    @Override
    public String serviceType() {
        // Fixed identifier for this payment service.
        return "in_app_billing";
    }

    /**
     * Verifies the developer payload of a purchase.
     *
     * @param p
     */
    final boolean verifyDeveloperPayload(Purchase p) {
        // A missing purchase never verifies.
        if (p == null) return false;
        String payload = p.getDeveloperPayload();

        // A purchase with no payload, or no current user, fails verification.
        if (payload == null || PicoUser.currentUser() == null) return false;

        PCStoreUser storeUser = PicoUser.currentUser().getStoreUser();

        if (storeUser != null) {
            // Built from the purchase's own sku, so a purchase returned for a different product
            // fails to match.
            String payloadToVerify = storeUser.getStore_user_id() + "/" + p.getSku();

            PCLogger.d("ExampleStoreSDK", "[GooglePaymentHelper.verifyDeveloperPayload]");
            PCLogger.d("ExampleStoreSDK", "actual payload: " + payloadToVerify);
            PCLogger.d("ExampleStoreSDK", "payload to verify: " + payload);

            // Requires an exact, case-sensitive match with the expected payload.
            return payload.equals(payloadToVerify);
        } else {
            return false;
        }

    }

}
