/*
 * Sends content-usage, favourite and gift-catalogue requests to store-scoped REST paths through
 * the shared HTTP client and reports each outcome through the listener interfaces declared here.
 * Every public method builds its path from getStoreURL, then checks connectivity, and either
 * queues a Volley JSON request on one named queue or fails the listener at once when offline. The
 * gift fetch also parses the reply into a result model and flags each group against the purchased
 * group ids that CandyBoxService returns for the current user before reporting.
 */
package com.lorlato.android.candybox;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorlato.android.PicoManager;
import com.lorlato.android.data.PCContentGroup;
import com.lorlato.android.data.PCModelObjectParser;
import com.lorlato.android.data.PCRedeemableContentGroupResult;
import com.lorlato.android.network.PicoHTTPClient;
import com.lorlato.android.network.PicoNetworkManager;
import com.lorlato.android.utils.PCLogger;

import java.util.List;

import org.json.JSONObject;

public final class CandyBoxClient {
    /**
     * Every request made by this class goes onto this one named queue.
     */
    private static final String REQUEST_QUEUE_ID    = "com.lorlato.android.CandyBoxClient";
    private static final CandyBoxClient instance = new CandyBoxClient();
    private PicoHTTPClient httpClient = PicoHTTPClient.getInstance();

    /**
     * Callbacks echo the ids back so a caller can match each outcome to its request.
     */
    public interface MarkContentAsUsedListener {
        public void onSuccess(String contentId, String contentGroupId);
        public void onFail(String contentId, String contentGroupId);
    }

    public interface MarkContentAsFavouriteListener {
        public void onSuccess(String contentId);
        public void onFail(String contentId);
    }

    public interface FetchRedeemableContentGroupsListener {
        public void onSuccess(PCRedeemableContentGroupResult result);
        public void onFail(String errorMessage);
    }

    public static CandyBoxClient getInstance() {
        return instance;
    }

    private CandyBoxClient () { }

    /**
     * Picks a group-scoped or plain path: store "s1", content "c7" and group "g2" give
     * stores/s1/content_groups/g2/contents/c7/usage, and a null group gives
     * stores/s1/contents/c7/usage.
     */
    public final void markContentAsUsed
            (final String contentId, final String contentGroupId,
             final MarkContentAsUsedListener listener) {
        // A null content id returns without any callback, so the listener hears nothing in that
        // case.
        if (contentId == null) {
            return;
        }

        String url = this.getStoreURL();
        if (contentGroupId != null) {
            url += "/content_groups/" + contentGroupId
                    + "/contents/" + contentId + "/usage";
        }
        else {
            url += "/contents/" + contentId + "/usage";
        }

        // When offline no request is queued and onFail is called directly from inside this method.
        if (PicoNetworkManager.getInstance().isConnectedToNetwork()) {
            // The POST has no body; the ids travel only in the URL.
            JSONObject body = null;
            httpClient.makeJSONRequestOnQueue(REQUEST_QUEUE_ID,
                    com.android.volley.Request.Method.POST,
                    url, body,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            PCLogger.d("LorlaToAndroidSDK", response.toString());
                            // The listener is optional here, so both callbacks skip it when null.
                            if (listener != null) {
                                listener.onSuccess(contentId, contentGroupId);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            PCLogger.d("LorlaToAndroidSDK", error.toString());
                            if (listener != null) {
                                listener.onFail(contentId, contentGroupId);
                            }
                        }
                    });
        }
        else {
            if (listener != null) {
                listener.onFail(contentId, contentGroupId);
            }
        }
    }

    public final void markContentAsFavourite
            (final String contentId, final MarkContentAsFavouriteListener listener) {
        if (contentId == null) {
            return;
        }

        // For example, store "s1" and content "c7" give stores/s1/contents/c7/favorite.
        String url = this.getStoreURL() + "/contents/" + contentId + "/favorite";

        if (PicoNetworkManager.getInstance().isConnectedToNetwork()) {
            JSONObject body = null;
            httpClient.makeJSONRequestOnQueue(REQUEST_QUEUE_ID,
                    Request.Method.POST,
                    url, body,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            PCLogger.d("LorlaToAndroidSDK", response.toString());
                            if (listener != null) {
                                listener.onSuccess(contentId);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            PCLogger.d("LorlaToAndroidSDK", error.toString());
                            if (listener != null) {
                                listener.onFail(contentId);
                            }
                        }
                    });
        }
        else {
            // As with the usage call, being offline is reported as an ordinary failure with the
            // same id.
            if (listener != null) {
                listener.onFail(contentId);
            }
        }
    }

    public final void fetchRedeemableContentGroups
            (final FetchRedeemableContentGroupsListener listener) {
        // Unlike the other two methods, this one needs a listener, because results leave only
        // through it, so a null listener ends the call early.
        if (listener == null) {
            return;
        }

        String url = this.getStoreURL()
                + "/content_groups/gifts";

        if (PicoNetworkManager.getInstance().isConnectedToNetwork()) {
            JSONObject body = null;
            httpClient.makeJSONRequestOnQueue(REQUEST_QUEUE_ID,
                    Request.Method.GET,
                    url, body,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            PCLogger.d("LorlaToAndroidSDK",
                                    "got redeemable gifts response: " + response.toString());
                            // Starts as null so the finally block can tell whether parsing
                            // produced anything.
                            PCRedeemableContentGroupResult result = null;
                            try {
                                result = (PCRedeemableContentGroupResult)
                                        PCModelObjectParser.objectFromJsonString(response.toString(),
                                                PCRedeemableContentGroupResult.class);

                                // Check with CandyBoxService which groups the current
                                // user already owns and mark them as downloaded
                                final List<String> purchasedContentGroupIds
                                        = CandyBoxService.getInstance()
                                        .fetchPurchasedContentGroupIdsForCurrentUser();
                                // Each returned group is flagged downloaded exactly when its id
                                // appears in the current user's purchased group ids.
                                for (PCContentGroup g : result.getResults()) {
                                    g.setDownloaded(
                                            purchasedContentGroupIds.contains(
                                                    g.getContent_group_id()));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Reports once: onSuccess whenever parsing gave an object, even if
                                // the flagging loop threw part-way and left groups unflagged,
                                // otherwise the generic failure text.
                                if (result != null) {
                                    listener.onSuccess(result);
                                } else {
                                    listener.onFail("Unable to fetch redeemable content groups");
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            PCLogger.d("LorlaToAndroidSDK", error.toString());
                            try {
                                if (error != null) {
                                    // Only 404 and 401 pass the message taken from the error
                                    // through to the listener; other statuses get the generic
                                    // text, and an exception here, such as a missing network
                                    // response, lands in the catch below and still reports the
                                    // generic failure.
                                    if (error.networkResponse.statusCode == 404
                                            || error.networkResponse.statusCode == 401) {
                                        final String message
                                                = PicoHTTPClient.getMessageFromVolleyError(error);
                                        listener.onFail(message);
                                    } else {
                                        listener.onFail("Unable to fetch redeemable content groups");
                                    }
                                } else {
                                    listener.onFail("Unable to fetch redeemable content groups");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onFail("Unable to fetch redeemable content groups");
                            }
                        }
                    });
        }
        else {
            // The offline case has its own message, so callers can tell it apart from server
            // errors.
            listener.onFail("No network connection");
        }
    }

    /**
     * Returns a relative path with no leading slash, for example store id "s1" gives stores/s1,
     * and each caller appends its own segments.
     */
    private String getStoreURL() {
        final String store_id = PicoManager.getInstance().storeId();
        String url = "stores/" + store_id;
        return url;
    }
}
