package com.lorlato.android.candystore;

import com.lorlato.android.PicoManager;
import com.lorlato.android.network.PicoHTTPClient;
import com.lorlato.android.network.PicoNetworkManager;
import com.lorlato.android.utils.PCLogger;

import java.util.Random;

/**
 * This class wraps up logics for fetching events.
 * 
 */
public class PCEventsHelper {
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
	public void fetchMainEvents(final PCEventsHelper$FetchMainEventsListener listener) {
		// Defaults to events of all scopes.
		fetchMainEvents(listener, false);
	}

	/**
	 * Fetch the events that can be displayed on the main page of the shelf. 
	 * 
	 * @param listener A {@code FetchMainEventsListener}.
	 * @param onlyStoreEvents Whether to fetch only the store events.
	 */
	public void fetchMainEvents(final PCEventsHelper$FetchMainEventsListener listener, boolean onlyStoreEvents) {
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
						new PCEventsHelper$1(this, onlyStoreEvents, listener), new PCEventsHelper$2(this, listener));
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
	  public void fetchMiniEvents(final PCEventsHelper$FetchMiniEventsListener listener) {
	    // Defaults to events of all scopes.
	    fetchMiniEvents(listener, false);
	  }
	  
	  /**
	   * Fetch the events that can be displayed on the mini shelf. 
	   * 
	   * @param listener A {@code FetchMiniEventsListener}.
	   * @param onlyStoreEvents Whether to fetch only the store events.
	   */
	  public void fetchMiniEvents(final PCEventsHelper$FetchMiniEventsListener listener, boolean onlyStoreEvents) {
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
	            new PCEventsHelper$3(this, onlyStoreEvents, listener), new PCEventsHelper$4(this, listener));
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
