/*
 * Wraps the store server's purchase and content endpoints for the app, sending every call through
 * one shared HTTP client on a single named request queue and reporting each outcome through a
 * matching listener interface. Every public method checks its arguments, builds a relative path
 * under the store's own "stores/<id>" prefix, adds a JSON body for receipt validations, and
 * enqueues one request whose success or error callback turns the reply into a listener call. Store
 * lookup, currency and content-group receipt validation, store-currency purchases and gifts each
 * check the network first, while the two download requests skip that check. Successful purchases,
 * gifts and validations replace the current user's store user before the listener runs, so
 * listeners see the updated balance.
 */
package com.lorlato.android.candystore;

import android.util.Base64;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorlato.android.PicoManager;
import com.lorlato.android.billing.ProductDetails;
import com.lorlato.android.data.PCContent;
import com.lorlato.android.data.PCContentGroup;
import com.lorlato.android.data.PCModelObjectParser;
import com.lorlato.android.data.PCStore;
import com.lorlato.android.data.PCStoreUser;
import com.lorlato.android.data.PCValidateBillingResponse;
import com.lorlato.android.network.PicoHTTPClient;
import com.lorlato.android.network.PicoNetworkManager;
import com.lorlato.android.user.PicoUser;
import com.lorlato.android.utils.PCLogger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A process-wide singleton whose methods all return at once; results come back only through the
 * listener passed in, and a null listener means nothing is reported.
 */
public class CandyStoreClient {

    // Request Queue ID
    private static final String REQUEST_QUEUE_ID = "com.lorlato.android.CandyStoreClient";

    // Skip payment verification
    private final boolean skipPaymentVerification = false;

    // The HTTP Client
    private PicoHTTPClient httpClient;

    // Singleton
    private static final CandyStoreClient instance = new CandyStoreClient();

    /**
     * The instance is created eagerly when the class loads, so the shared HTTP client is fetched
     * once and reused by every request this class makes.
     */
    private CandyStoreClient() {
        httpClient = PicoHTTPClient.getInstance();
    }

    /**
     * Always returns the same instance, so callers never construct this class themselves.
     */
    public static CandyStoreClient getInstance() {
        return instance;
    }

    /**
     * Get Store URL with Store ID
     */
    private String getStoreURL() {
        // Every endpoint path starts here, read fresh on each call from the manager's store id;
        // with a store id of "s1" the result is "stores/s1", and the other methods append segments
        // such as "/contents/c7/purchase".
        return "stores/" + PicoManager.getInstance().storeId();
    }

    /**
     * Interface for store info fetching result
     */
    public interface FetchStoreInfoListener {
        /**
         * Receives the store parsed from the server's JSON reply.
         */
        public void onFetchStoreInfoSuccess(PCStore pcStore);

        /**
         * Called with no detail for every failure: no network, a transport or HTTP error, or a
         * reply that cannot be parsed.
         */
        public void onFetchStoreInfoFail();
    }

    /**
     * Interface for in-app billing validation result
     */
    public interface ValidateInAppBillingListener {
        /**
         * The store user passed here is the one just stored on the current user, and valid is the
         * server's verdict on the transaction, which can be false even though the call itself
         * succeeded.
         */
        public void onValidateInAppBillingForCurrencyPurchaseSuccess(PCStoreUser storeUser, boolean valid);

        /**
         * Covers local failures (no network, unknown currency, body encoding) as well as server
         * errors and unparseable replies.
         */
        public void onValidateInAppBillingForCurrencyPurchaseFail();
    }

    /**
     * Interface for purchase content result
     */
    public interface PurchaseContentListener {
        /**
         * The message is the server's "message" field, or an empty string when the reply has none.
         */
        public void onSuccess(PCContent purchasedContent, String message);

        /**
         * The message is either a fixed text set by the client or the text extracted from the
         * Volley error.
         */
        public void onFail(PCContent purchasedContent, String message);
    }

    /**
     * Interface for purchase content group result
     */
    public interface PurchaseContentGroupListener {
        public void onSuccess(PCContentGroup purchasedContentGroup, String message);

        public void onFail(PCContentGroup purchasedContentGroup, String message);
    }

    /**
     * Interface for giftable content group purchase
     */
    public interface GiftContentGroupWithStoreCurrencyListener {
        /**
         * giftUrl comes from the reply's "gift_url" field and is an empty string when the server
         * omits it.
         */
        public void onSuccess(PCContentGroup purchasedContentGroup, String giftUrl, String message);

        public void onFail(PCContentGroup purchasedContentGroup, String message);
    }

    /**
     * Interface for content group purchase validation
     */
    public interface ValidateContentGroupPurchaseListener {
        /**
         * Reached only after the reply parsed and the current user's store user was replaced.
         */
        public void onValidateContentGroupPurchaseSuccess(PCContentGroup purchasedContentGroup, boolean valid);

        /**
         * The error is null for every failure detected before or after the request (bad arguments,
         * no network, body encoding, unparseable reply) and holds the Volley error only when the
         * request itself failed, which lets callers tell the two apart.
         */
        public void onValidateContentGroupPurchaseFail(PCContentGroup purchasedContentGroup, VolleyError error);
    }

    /**
     * Interface for content download request
     */
    public interface RequestForContentDownloadListener {
        /**
         * contentId is echoed back so one listener can serve several requests at once.
         */
        public void onSuccess(String contentId, PCContent content);

        /**
         * The id passed back can be null when the request was refused because the id was null.
         */
        public void onFail(String contentId);
    }

    /**
     * Interface for content group download request
     */
    public interface RequestForContentGroupDownloadListener {
        public void onSuccess(String contentGroupId, PCContentGroup contentGroup);

        public void onFail(String contentGroupId);
    }

    /**
     * Fetch information about the store
     */
    public void fetchStoreInfo(final FetchStoreInfoListener listener) {
        // Loads the store description with a GET on the bare store path and hands the parsed
        // result to the listener.
        PCLogger.d("LorlaToAndroidSDK", "CandyStoreClient:: fetchStoreInfo");
        // Without a listener the result could not be delivered, so no request is made and nothing
        // else happens.
        if (listener == null) {
            PCLogger.d("LorlaToAndroidSDK", "CandyStoreClient:: fetchStoreInfo failed");
            return;
        }

        /**
         *  First check network availability
         */
        if (!PicoNetworkManager.getInstance().isConnectedToNetwork()) {
            // The offline check runs before anything is queued, so in this case the failure
            // callback runs synchronously inside this call.
            listener.onFetchStoreInfoFail();
            return;
        }

        /**
         * Create fetch store info URL
         */
        String url = getStoreURL();

        /**
         * Success / fail responses
         */
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {

                PCLogger.d("LorlaToAndroidSDK", json.toString());

                // The reply is turned back into a string and parsed into the store type; a parser
                // IOException becomes a plain failure callback.
                try {

                    // Try to parse and return store info
                    PCStore pcStore = (PCStore) PCModelObjectParser.objectFromJsonString(json.toString(), PCStore.class);
                    listener.onFetchStoreInfoSuccess(pcStore);

                }
                catch (IOException e) {

                    // Report error
                    listener.onFetchStoreInfoFail();
                    e.printStackTrace();

                }

            }
        };
        // Any Volley error, whether a timeout, lost connection or non-success HTTP status, is
        // logged and reduced to a failure with no detail.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PCLogger.d("LorlaToAndroidSDK", String.valueOf(error));

                // Report error
                listener.onFetchStoreInfoFail();
            }
        };

        /**
         * Make the call
         */
        httpClient.makeJSONRequestOnQueue(REQUEST_QUEUE_ID, Request.Method.GET, url, null, responseListener, errorListener);
    }

    /**
     * Validate payment
     */
    public void validateInAppBillingForCurrencyPurchase(ProductDetails productDetails, String orderID, Object data, Date purchaseTime, String signature, final ValidateInAppBillingListener listener) {
        // Sends a Play billing receipt for a store-currency product to the server, which checks it
        // and answers with the updated store user and a validity flag.
        PCLogger.d("LorlaToAndroidSDK", "[CandyStoreClient.validateInAppBillingForCurrencyPurchase]");

        if (listener == null) {
            Log.w("LorlaToAndroidSDK", "Listener is null!");
            return;
        }

        /**
         * Check network availability
         */
        if (!PicoNetworkManager.getInstance().isConnectedToNetwork()) {
            listener.onValidateInAppBillingForCurrencyPurchaseFail();
            return;
        }

        /**
         * Get product id and pico currency id
         */
        String productId = productDetails.getSku();
        // The store-currency id is looked up from the billing product through the CandyStore
        // singleton; a product it does not map yields null or an empty string, and both end the
        // call with a failure before any request is sent.
        CandyStore candyStore = CandyStore.getInstance();
        String pcCurrencyId = candyStore.getCurrencyIdForStoreInventoryProduct(productDetails);

        // Handle null objects
        if (pcCurrencyId == null) {
            listener.onValidateInAppBillingForCurrencyPurchaseFail();
            return;
        }

        // Handle empty objects
        if (pcCurrencyId.isEmpty()) {
            listener.onValidateInAppBillingForCurrencyPurchaseFail();
            return;
        }

        /**
         * Construct validation url
         */
        String currencyProductURL = getStoreURL() + "/currencies/" + pcCurrencyId;
        // With store id "s1" and currency id "gold" the endpoint becomes
        // "stores/s1/currencies/gold/purchase", sent as a POST with the JSON body built below.
        currencyProductURL += "/purchase";

        /**
         * Construct json object
         */
        JSONObject params = new JSONObject();
        // The body carries the product SKU as vendor_id, the order id, the Base64 receipt data,
        // its signature and the purchase time; all are filled in before the request is made, so
        // any failure here returns early.
        try {
            // Add vendor id
            params.put("vendor_id", productId);

            // Add order id (transaction id)
            params.put("transaction_id", orderID);

            // Add transaction data
            String transactionDataStr = String.valueOf(data);
            // The receipt object is first turned into text with String.valueOf, so a null data
            // argument becomes the text "null"; the UTF-8 bytes are then Base64-encoded with
            // NO_WRAP so no line breaks enter the JSON, e.g. "abc" becomes "YWJj".
            String transactionData = Base64.encodeToString(transactionDataStr.getBytes("UTF-8"), Base64.NO_WRAP);
            params.put("transaction_data", transactionData);

            // Add transaction signature
            params.put("transaction_signature", signature);

            // Add transaction date (in GMT)
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            // Formatting in GMT with offset zero keeps the literal 'Z' in the pattern truthful; a
            // purchase at 15:30 in a zone two hours ahead of GMT is written with the time
            // 13:30:00Z.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            String transactionDate = sdf.format(purchaseTime);
            PCLogger.d("LorlaToAndroidSDK", "transaction date: " + purchaseTime);
            PCLogger.d("LorlaToAndroidSDK", "formatted transaction date: " + transactionDate);
            params.put("transaction_date", transactionDate);

            // Logging
            PCLogger.d("LorlaToAndroidSDK", "Validating in-app billing with params: " + params);

        }
        catch (JSONException e) {
            // A JSONException from put, or an UnsupportedEncodingException from the UTF-8
            // conversion, reports failure and returns, so no partial body is ever sent.
            e.printStackTrace();

            // Report failure
            listener.onValidateInAppBillingForCurrencyPurchaseFail();
            return;

        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();

            // Report failure
            listener.onValidateInAppBillingForCurrencyPurchaseFail();
            return;

        }

        /**
         * Success / fail responses
         */
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {

                // The whole reply is parsed into a validation response holding the updated store
                // user and the validity flag.
                try {

                    // Try to parse response
                    PCValidateBillingResponse pcValidateBillingResponse = (PCValidateBillingResponse) PCModelObjectParser.objectFromJSONObject(json, PCValidateBillingResponse.class);
                    PCStoreUser updatedStoreUser = pcValidateBillingResponse.getStore_user();
                    PCLogger.d("LorlaToAndroidSDK", updatedStoreUser.toString());

                    // The current user's store user is replaced before the listener runs, and the
                    // listener is then handed the value read back from the current user, so both
                    // always refer to the same object.
                    PicoUser.currentUser().setStoreUser(updatedStoreUser);
                    PCLogger.d("LorlaToAndroidSDK", PicoUser.currentUser().getStoreUser().toString());

                    // Report success
                    listener.onValidateInAppBillingForCurrencyPurchaseSuccess(PicoUser.currentUser().getStoreUser(), pcValidateBillingResponse.isValid_transaction());

                }
                catch (IOException e) {

                    // Report error
                    e.printStackTrace();
                    // A parse failure is reported like any other failure, and the current user's
                    // store user is left unchanged.
                    listener.onValidateInAppBillingForCurrencyPurchaseFail();

                }

            }
        };
        // The error is logged with the message the HTTP client extracts from it, then the raw
        // response body if there is one.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("LorlaToAndroidSDK", String.valueOf(error));
                Log.e("LorlaToAndroidSDK", "Message: " + PicoHTTPClient.getMessageFromVolleyError(error));

                try {
                    // networkResponse is absent for errors with no HTTP reply, such as timeouts;
                    // the surrounding catch absorbs that, so the failure callback below is still
                    // reached.
                    Log.e("LorlaToAndroidSDK", new String(error.networkResponse.data));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // Report error
                listener.onValidateInAppBillingForCurrencyPurchaseFail();
            }
        };

        /**
         * Make the call
         */
        httpClient.makeJSONRequestOnQueue(REQUEST_QUEUE_ID, Request.Method.POST, currencyProductURL, params, responseListener, errorListener);
    }


    /**
     * Purchase content with store currency
     */
    public void purchaseContentWithStoreCurrency(final PCContent content, final PurchaseContentListener listener) {
        // A null content or listener ends the call silently, without any callback.
        if (content == null || listener == null) {
            return;
        }

        /**
         * Check network availability
         */
        if (!PicoNetworkManager.getInstance().isConnectedToNetwork()) {
            // Offline is reported synchronously with a fixed message, before any request is built.
            listener.onFail(content, "No network connection");
            return;
        }

        /**
         * Construct purchase url
         */
        String purchaseURI = getStoreURL() + "/contents/" + content.getContent_id() + "/purchase";
        // The path has the form "stores/<store id>/contents/<content id>/purchase" and is posted
        // with no body; the price is only logged here, and the charge itself happens on the
        // server.
        PCLogger.d("LorlaToAndroidSDK", "[CandyStoreClient.purchaseContentWithStoreCurrency]");
        PCLogger.d("LorlaToAndroidSDK", "Content price: " + content.getPrice());
        PCLogger.d("LorlaToAndroidSDK", "url: " + purchaseURI);

        /**
         * Success / fail responses
         */
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {

                // A missing reply body is treated as a failed purchase rather than passed to the
                // parser.
                if (json != null) {

                    // Parse and obtain message
                    String msg = json.optString("message");

                    // The reply's "store_user" object becomes the current user's new store user,
                    // and only after that is success reported with the reply's message.
                    try {
                        // Try to parse response
                        PCStoreUser updatedStoreUser = (PCStoreUser) PCModelObjectParser.objectFromJSONObject(json.optJSONObject("store_user"), PCStoreUser.class);

                        // Update store user info
                        PicoUser.currentUser().setStoreUser(updatedStoreUser);

                        // Report success
                        listener.onSuccess(content, msg);

                    }
                    catch (NullPointerException e) {
                        // Both exceptions produce the same fixed message: the server answered
                        // without an error, but the local store user could not be rebuilt from the
                        // reply, so the listener hears about a failure.
                        e.printStackTrace();

                        // Report partial success
                        listener.onFail(content, "Unable to update account");
                    }
                    catch (IOException e) {
                        e.printStackTrace();

                        // Report partial success
                        listener.onFail(content, "Unable to update account");
                    }

                }
                else {

                    // Report failure
                    listener.onFail(content, "Purchase failed");
                }
            }
        };
        // Server errors pass the message extracted from the Volley error straight to the listener,
        // so what the user sees depends on the server's error body.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("LorlaToAndroidSDK", String.valueOf(error));
                Log.e("LorlaToAndroidSDK", "Message: " + PicoHTTPClient.getMessageFromVolleyError(error));

                // Parse error and obtain message
                String msg = PicoHTTPClient.getMessageFromVolleyError(error);

                // Report error
                listener.onFail(content, msg);
            }
        };

        /**
         * Make the call
         */
        httpClient.makeJSONRequestOnQueue(REQUEST_QUEUE_ID, Request.Method.POST, purchaseURI, null, responseListener, errorListener);
    }

    /**
     * Purchase content group with store currency
     */
    public void purchaseContentGroupWithStoreCurrency(final PCContentGroup contentGroup, final PurchaseContentGroupListener listener) {
        // Same flow as content purchase, applied to a content group; a null group or listener
        // returns silently.
        if (contentGroup == null || listener == null) {
            return;
        }

        /**
         * Check network availability
         */
        if (!PicoNetworkManager.getInstance().isConnectedToNetwork()) {
            // Offline is reported at once, before any URL is built.
            listener.onFail(contentGroup, "No network connection");
            return;
        }

        /**
         * Construct purchase url
         */
        String purchaseURI = getStoreURL() + "/content_groups/" + contentGroup.getContent_group_id() + "/purchase/pico_currency";
        // The path has the form "stores/<store id>/content_groups/<group
        // id>/purchase/pico_currency", the fixed purchase option for paying with store currency,
        // and is posted with no body.
        PCLogger.d("LorlaToAndroidSDK", "[CandyStoreClient.purchaseContentGroupWithStoreCurrency]");
        PCLogger.d("LorlaToAndroidSDK", "Content group price: " + contentGroup.getPrice());
        PCLogger.d("LorlaToAndroidSDK", "url: " + purchaseURI);

        /**
         * Success / fail responses
         */
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {

                // The reply is logged before the null check below.
                PCLogger.d("LorlaToAndroidSDK", json.toString());

                if (json != null) {

                    // Parse and obtain message
                    String msg = json.optString("message");

                    // On success the reply's "store_user" replaces the current user's store user,
                    // then the reply's "message" (empty if absent) is passed to the listener.
                    try {
                        // Try to parse response
                        PCStoreUser updatedStoreUser = (PCStoreUser) PCModelObjectParser.objectFromJSONObject(json.optJSONObject("store_user"), PCStoreUser.class);

                        // Update store user info
                        PicoUser.currentUser().setStoreUser(updatedStoreUser);

                        // Report success
                        listener.onSuccess(contentGroup, msg);

                    }
                    catch (NullPointerException e) {
                        // As with single contents, a reply that cannot update the local account is
                        // reported as a failure with a fixed message.
                        e.printStackTrace();

                        // Report partial success
                        listener.onFail(contentGroup, "Unable to update account");
                    }
                    catch (IOException e) {
                        e.printStackTrace();

                        // Report partial success
                        listener.onFail(contentGroup, "Unable to update account");
                    }

                }
                else {

                    // Report failure
                    listener.onFail(contentGroup, "Purchase failed");
                }
            }
        };
        // The error message comes from the HTTP client's helper and is passed unchanged to onFail.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("LorlaToAndroidSDK", String.valueOf(error));
                Log.e("LorlaToAndroidSDK", "Message: " + PicoHTTPClient.getMessageFromVolleyError(error));

                // Parse error and obtain message
                String msg = PicoHTTPClient.getMessageFromVolleyError(error);

                // Report error
                listener.onFail(contentGroup, msg);
            }
        };

        /**
         * Make the call
         */
        httpClient.makeJSONRequestOnQueue(REQUEST_QUEUE_ID, Request.Method.POST, purchaseURI, null, responseListener, errorListener);
    }

    /**
     * Validate content group purchase
     */
    public void validateContentGroupPurchase(final PCContentGroup contentGroup, ProductDetails productDetails, String orderID, Object data, Date purchaseTime, String signature, final ValidateContentGroupPurchaseListener listener) {
        // Sends a Play billing receipt for a content group to the server, using the group's own
        // purchase option as the last path segment.
        PCLogger.d("LorlaToAndroidSDK", "[CandyStoreClient.validateContentGroupPurchase]");

        // A null listener only logs a warning; every later failure goes through the listener.
        if (listener == null) {
            Log.w("LorlaToAndroidSDK", "Listener is null!");
            return;
        }

        // A null group or product details is reported with a null error; the group passed back may
        // itself be null.
        if (contentGroup == null || productDetails == null) {
            Log.e("LorlaToAndroidSDK", "[CandyStoreClient.validateContentGroupPurchase] Null content group or product details objects detected!");
            listener.onValidateContentGroupPurchaseFail(contentGroup, null);
            return;
        }

        // Network availability check
        if (!PicoNetworkManager.getInstance().isConnectedToNetwork()) {
            // Offline is reported with a null error, the same as the local argument failures.
            listener.onValidateContentGroupPurchaseFail(contentGroup, null);
            return;
        }

        /**
         * Get product id
         */
        String productId = productDetails.getSku();

        // Check content group id
        String contentGroupId = contentGroup.getContent_group_id();
        // Null and empty group ids are both rejected, because either would produce a path with no
        // group segment.
        if (contentGroupId == null) {
            listener.onValidateContentGroupPurchaseFail(contentGroup, null);
            return;
        }
        else if (contentGroupId.isEmpty()) {
            listener.onValidateContentGroupPurchaseFail(contentGroup, null);
            return;
        }

        /**
         * Construct validation url
         */
        String validationURL = getStoreURL() + "/content_groups/" + contentGroupId + "/purchase/" + contentGroup.getPurchase_option();

        /**
         * Construct json object
         */
        JSONObject params = new JSONObject();
        // With group "g1" and purchase option "playstore" the POST goes to "stores/<store
        // id>/content_groups/g1/purchase/playstore"; the body uses the same fields and encoding as
        // the currency receipt validation.
        try {
            // Add vendor id
            params.put("vendor_id", productId);

            // Add order id (transaction id)
            params.put("transaction_id", orderID);

            // Add transaction data
            String transactionDataStr = String.valueOf(data);
            String transactionData = Base64.encodeToString(transactionDataStr.getBytes("UTF-8"), Base64.NO_WRAP);
            params.put("transaction_data", transactionData);
            // Logs the Base64 value read back from the body, confirming what will be sent.
            PCLogger.d("LorlaToAndroidSDK", "transaction_data: " + params.get("transaction_data"));

            // Add transaction signature
            params.put("transaction_signature", signature);

            // Add transaction date (in GMT)
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            // GMT with offset zero is set so the literal 'Z' in the pattern matches the written
            // time.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            String transactionDate = sdf.format(purchaseTime);
            PCLogger.d("LorlaToAndroidSDK", "transaction date: " + purchaseTime);
            PCLogger.d("LorlaToAndroidSDK", "formatted transaction date: " + transactionDate);
            params.put("transaction_date", transactionDate);

            // Logging
            PCLogger.d("LorlaToAndroidSDK", "Validating in-app billing with params: " + params);

        }
        catch (JSONException e) {
            // Both exceptions report failure with a null error and return before any request is
            // made.
            e.printStackTrace();

            // Report failure
            listener.onValidateContentGroupPurchaseFail(contentGroup, null);
            return;

        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();

            // Report failure
            listener.onValidateContentGroupPurchaseFail(contentGroup, null);
            return;

        }

        /**
         * Success/failure listeners
         */
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {

                PCLogger.d("LorlaToAndroidSDK", json.toString());

                // The reply is parsed the same way as a currency validation: the store user is
                // replaced first, then the listener receives the group and the server's validity
                // flag.
                try {

                    // Parse json
                    PCValidateBillingResponse pcValidateBillingResponse = (PCValidateBillingResponse) PCModelObjectParser.objectFromJSONObject(json, PCValidateBillingResponse.class);

                    // Get store user object
                    PCStoreUser updatedStoreUser = pcValidateBillingResponse.getStore_user();
                    PCLogger.d("LorlaToAndroidSDK", updatedStoreUser.toString());

                    // Update store user info
                    PicoUser.currentUser().setStoreUser(updatedStoreUser);
                    PCLogger.d("LorlaToAndroidSDK", PicoUser.currentUser().getStoreUser().toString());

                    // Report success
                    listener.onValidateContentGroupPurchaseSuccess(contentGroup, pcValidateBillingResponse.isValid_transaction());

                }
                catch (IOException e) {

                    // Report failure
                    e.printStackTrace();
                    // A parse failure reports with a null error, since no Volley error exists on
                    // this path.
                    listener.onValidateContentGroupPurchaseFail(contentGroup, null);

                }

            }
        };
        // Unlike the other handlers, this one passes the original Volley error to the listener, so
        // callers can inspect the status code or response body.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Report error
                Log.e("LorlaToAndroidSDK", String.valueOf(error));
                Log.e("LorlaToAndroidSDK", "Message: " + PicoHTTPClient.getMessageFromVolleyError(error));

                // The raw body is logged only when a network response exists; the catch keeps the
                // listener call below reachable when it does not.
                try {
                    Log.e("LorlaToAndroidSDK", new String(error.networkResponse.data));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // Report error
                listener.onValidateContentGroupPurchaseFail(contentGroup, error);
            }
        };

        /**
         * Make the call
         */
        httpClient.makeJSONRequestOnQueue(REQUEST_QUEUE_ID, Request.Method.POST, validationURL, params, responseListener, errorListener);
    }

    /**
     * Gift content group with store currency
     */
    public void giftContentGroupWithStoreCurrency(final PCContentGroup contentGroup, final GiftContentGroupWithStoreCurrencyListener listener) {
        // Buys a content group with store currency as a gift; the server's reply adds a gift URL
        // to the usual message and store user.
        if (contentGroup == null || listener == null) {
            return;
        }

        /**
         * Check network availability
         */
        if (!PicoNetworkManager.getInstance().isConnectedToNetwork()) {
            // Offline is reported at once with the same fixed text as the purchase methods.
            listener.onFail(contentGroup, "No network connection");
            return;
        }

        /**
         * Construct purchase url
         */
        String giftURI = getStoreURL() + "/content_groups/" + contentGroup.getContent_group_id() + "/gift/";
        // The gift path has the form "stores/<store id>/content_groups/<group id>/gift/", with a
        // trailing slash, and is posted with no body.
        PCLogger.d("LorlaToAndroidSDK", "[CandyStoreClient.giftContentGroupWithStoreCurrency]");
        PCLogger.d("LorlaToAndroidSDK", "Content group price: " + contentGroup.getPrice());
        PCLogger.d("LorlaToAndroidSDK", "url: " + giftURI);

        /**
         * Success / fail responses
         */
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {

                // The reply is logged before the null check below.
                PCLogger.d("LorlaToAndroidSDK", json.toString());

                if (json != null) {

                    // Parse and obtain message
                    String msg = json.optString("message");
                    // optString yields an empty string for an absent field, so giftUrl and msg are
                    // never null when passed to onSuccess.
                    String giftUrl = json.optString("gift_url");

                    // As with purchases, the current user's store user is replaced from
                    // "store_user" before success is reported.
                    try {

                        // Try to parse response
                        PCStoreUser updatedStoreUser = (PCStoreUser) PCModelObjectParser.objectFromJSONObject(json.optJSONObject("store_user"), PCStoreUser.class);

                        // Update store user info
                        PicoUser.currentUser().setStoreUser(updatedStoreUser);

                        // Report success
                        listener.onSuccess(contentGroup, giftUrl, msg);

                    }
                    catch (NullPointerException e) {
                        // Both exceptions give the listener the same fixed message as the purchase
                        // flows.
                        e.printStackTrace();

                        // Report partial success
                        listener.onFail(contentGroup, "Unable to update account");
                    }
                    catch (IOException e) {
                        e.printStackTrace();

                        // Report partial success
                        listener.onFail(contentGroup, "Unable to update account");
                    }

                }
                else {

                    // Report failure
                    listener.onFail(contentGroup, "Purchase failed");
                }

            }
        };
        // The extracted error message goes to onFail unchanged, as in the purchase flows.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("LorlaToAndroidSDK", String.valueOf(error));
                Log.e("LorlaToAndroidSDK", "Message: " + PicoHTTPClient.getMessageFromVolleyError(error));

                // Parse error and obtain message
                String msg = PicoHTTPClient.getMessageFromVolleyError(error);

                // Report error
                listener.onFail(contentGroup, msg);
            }
        };

        /**
         * Make the call
         */
        httpClient.makeJSONRequestOnQueue(REQUEST_QUEUE_ID, Request.Method.POST, giftURI, null, responseListener, errorListener);
    }

    /**
     * Request for content download
     */
    public void requestForContentDownload(final String contentId, final RequestForContentDownloadListener listener) {
        // A null listener returns at once; this method has no network check, so offline requests
        // are simply queued and rely on the error callback.
        if (listener == null) return;

        /**
         * Handle null objects
         */
        if (contentId == null) {
            // Only a null id is rejected here; it is passed back to onFail as null.
            listener.onFail(contentId);
            return;
        }

        /**
         * Construct request url
         */
        String contentDownloadURLStr = getStoreURL() + "/contents/" + contentId + "/download";

        /**
         * Success / fail responses
         */
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {

                PCLogger.d("LorlaToAndroidSDK", json.toString());

                // The whole reply is parsed into a content object, with path "stores/<store
                // id>/contents/<id>/download", and returned together with the requested id.
                try {

                    // Try to parse json to content object
                    PCContent content = (PCContent) PCModelObjectParser.objectFromJSONObject(json, PCContent.class);

                    // Return result
                    listener.onSuccess(contentId, content);

                }
                catch (IOException e) {

                    // Report failure
                    e.printStackTrace();
                    // A parser IOException reports failure with the requested id.
                    listener.onFail(contentId);

                }

            }
        };
        // Request errors are logged and reported with the requested id only, with no message or
        // error object.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("LorlaToAndroidSDK", String.valueOf(error));

                // Report failure
                listener.onFail(contentId);
            }
        };

        /**
         * Make the call
         */
        httpClient.makeJSONRequestOnQueue(REQUEST_QUEUE_ID, Request.Method.GET, contentDownloadURLStr, null, responseListener, errorListener);
    }

    /**
     * Request for content group download
     */
    public void requestForContentGroupDownload(final String contentGroupId, final RequestForContentGroupDownloadListener listener) {
        // Mirrors the single content download for a content group; a null listener returns at
        // once, and no network check is made.
        if (listener == null) return;

        /**
         * Handle null objects
         */
        if (contentGroupId == null) {
            // A null group id is passed back to onFail as null, before any path is built.
            listener.onFail(contentGroupId);
            return;
        }

        /**
         * Construct request url
         */
        String contentGroupDownloadURLStr = getStoreURL() + "/content_groups/" + contentGroupId + "/download";

        /**
         * Success / fail responses
         */
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {

                PCLogger.d("LorlaToAndroidSDK", json.toString());

                // The whole reply becomes a content group object, fetched from "stores/<store
                // id>/content_groups/<id>/download", and is returned with the requested id.
                try {

                    // Try to parse json to content group object
                    PCContentGroup contentGroup = (PCContentGroup) PCModelObjectParser.objectFromJSONObject(json, PCContentGroup.class);

                    // Return result
                    listener.onSuccess(contentGroupId, contentGroup);

                }
                catch (IOException e) {

                    // Report failure
                    e.printStackTrace();
                    // A parser IOException reports failure with the requested id.
                    listener.onFail(contentGroupId);

                }

            }
        };
        // Any request error is logged and reduced to a failure carrying only the group id.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Report failure
                Log.e("LorlaToAndroidSDK", String.valueOf(error));
                // The listener gets no error detail, only the id it asked for.
                listener.onFail(contentGroupId);

            }
        };

        /**
         * Make the call
         */
        httpClient.makeJSONRequestOnQueue(REQUEST_QUEUE_ID, Request.Method.GET, contentGroupDownloadURLStr, null, responseListener, errorListener);
    }

}
