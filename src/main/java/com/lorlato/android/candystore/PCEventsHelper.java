package com.lorlato.android.candystore;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorlato.android.PicoManager;
import com.lorlato.android.data.PCEventSearchResult;
import com.lorlato.android.data.PCModelObjectParser;
import com.lorlato.android.network.PicoHTTPClient;
import com.lorlato.android.network.PicoNetworkManager;
import com.lorlato.android.utils.PCLogger;

import java.io.IOException;
import java.util.Random;

import org.json.JSONObject;

/**
 * This class wraps up logics for fetching events.
 * 
 */
public class PCEventsHelper {

	/**
	 * Gets one callback per fetch with a non-null listener: either a parsed result or onFail.
	 */
	public interface FetchMainEventsListener {
		void onSuccess(PCEventSearchResult searchResult);
		void onFail();
	}

	/**
	 * Gets one callback per fetch with a non-null listener: either a parsed result or onFail.
	 */
	public interface FetchMiniEventsListener {
	  void onSuccess(PCEventSearchResult searchResult);
	  void onFail();
	}

	private static final String REQUEST_QUEUE_ID = "com.lorlato.android.PCEventsHelper";
	  
	private PicoHTTPClient httpClient;

	public PCEventsHelper() {
		super();
		httpClient = PicoHTTPClient.getInstance();
	}

	/**
	 * Fetch the events that can be displayed on the main page of the shelf. 
	 * 
	 * @param listener A {@code FetchMainEventsListener}.
	 */
	public void fetchMainEvents(final FetchMainEventsListener listener) {
		// Defaults to events of all scopes.
		fetchMainEvents(listener, false);
	}

	/**
	 * Fetch the events that can be displayed on the main page of the shelf. 
	 * 
	 * @param listener A {@code FetchMainEventsListener}.
	 * @param onlyStoreEvents Whether to fetch only the store events.
	 */
	public void fetchMainEvents(final FetchMainEventsListener listener, final boolean onlyStoreEvents) {
		// A null listener makes the call do nothing, with no log.
		if (listener != null) {
			if (PicoNetworkManager.getInstance().isConnectedToNetwork()) {
				Random r = new Random();
				// The random r value makes each URL distinct, e.g.
				// "stores/42/events/main?r=-1739", so a cache keyed on the URL cannot return an
				// earlier reply.
				String url = getStoreURL() + "/events/main?r=" + r.nextInt();
				// scope=store is appended after r, so the query reads "?r=...&scope=store".
				if (onlyStoreEvents)
					url = url + "&scope=store";

				PCLogger.d("LorlaToAndroidSDK", "[PCEventsHelper.fetchMainEvents] URL: " + url);
				// Method 0 is GET
				httpClient.makeJSONRequestOnQueue(REQUEST_QUEUE_ID, 0, url, null, 
						new Response.Listener<JSONObject>() {
							/**
							 * Tags the parsed result with the scope that was requested, then hands it over. A parse
							 * IOException becomes onFail rather than a null result.
							 */
							@Override
							public void onResponse(JSONObject json) {
								try {
									PCEventSearchResult searchResult = (PCEventSearchResult) PCModelObjectParser.objectFromJSONObject(json, PCEventSearchResult.class);
									if (onlyStoreEvents)
										searchResult.setScope("PCEventSearchResult.SCOPE_STORE");
									else
										searchResult.setScope("PCEventSearchResult.SCOPE_ALL");
									listener.onSuccess(searchResult);
								} catch (IOException e) {
									e.printStackTrace();
									listener.onFail();
								}
							}
						}, new Response.ErrorListener() {
							/**
							 * Request errors are logged at error level and reported to the listener only as onFail.
							 */
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.e("LorlaToAndroidSDK", String.valueOf(error));
								listener.onFail();
							}
						});
			} else {
				// When offline, onFail is called right away and no request is queued.
				listener.onFail();
			}
		}
	}

	  /**
	   * Fetch the events that can be displayed on the mini shelf. 
	   * 
	   * @param listener A {@code FetchMiniEventsListener}.
	   */
	  public void fetchMiniEvents(final FetchMiniEventsListener listener) {
	    // Defaults to events of all scopes.
	    fetchMiniEvents(listener, false);
	  }
	  
	  /**
	   * Fetch the events that can be displayed on the mini shelf. 
	   * 
	   * @param listener A {@code FetchMiniEventsListener}.
	   * @param onlyStoreEvents Whether to fetch only the store events.
	   */
	  public void fetchMiniEvents(final FetchMiniEventsListener listener, final boolean onlyStoreEvents) {
	    if (listener != null) {
	      if (PicoNetworkManager.getInstance().isConnectedToNetwork()) {
	        Random r = new Random();
	        // Same as the main fetch but on the mini path. The store-only flag goes to the
	        // response handler so it can tag the result's scope.
	        String url = getStoreURL() + "/events/mini?r=" + r.nextInt();
	        if (onlyStoreEvents)
	          url = url + "&scope=store";
	        
	        PCLogger.d("LorlaToAndroidSDK", "[PCEventsHelper.fetchMiniEvents] URL: " + url);
	        // Method 0 is GET
	        httpClient.makeJSONRequestOnQueue(REQUEST_QUEUE_ID, 0, url, null,
	            new Response.Listener<JSONObject>() {
	            	/**
	            	 * Mini-shelf counterpart of the main-events handler, with the same scope tagging and failure
	            	 * handling.
	            	 */
	            	@Override
	            	public void onResponse(JSONObject json) {
	            	  // The raw response body is logged at debug level before parsing.
	            	  PCLogger.d("LorlaToAndroidSDK", String.valueOf(json));
	            	  try {
	            	    PCEventSearchResult searchResult = (PCEventSearchResult) PCModelObjectParser.objectFromJSONObject(json, PCEventSearchResult.class);
	            	    if (onlyStoreEvents)
	            	      searchResult.setScope("PCEventSearchResult.SCOPE_STORE");
	            	    else
	            	      searchResult.setScope("PCEventSearchResult.SCOPE_ALL");
	            	    listener.onSuccess(searchResult);
	            	  } catch (IOException e) {
	            	    e.printStackTrace();
	            	    listener.onFail();
	            	  }
	            	}
	            }, new Response.ErrorListener() {
	            	/**
	            	 * Logs the error and reports onFail. No error details reach the listener.
	            	 */
	            	@Override
	            	public void onErrorResponse(VolleyError error) {
	            	  Log.e("LorlaToAndroidSDK", String.valueOf(error));
	            		listener.onFail();
	            	}
	            });
	      } else {
	        listener.onFail();
	      }
	    }
	  }
	  
	// Utility methods
	private String getStoreURL() {
		return ("stores/" + PicoManager.getInstance().storeId());
	}
}
