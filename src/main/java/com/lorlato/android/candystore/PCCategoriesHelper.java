package com.lorlato.android.candystore;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorlato.android.PicoManager;
import com.lorlato.android.data.PCCategoriesSearchResult;
import com.lorlato.android.data.PCModelObjectParser;
import com.lorlato.android.network.PicoHTTPClient;
import com.lorlato.android.network.PicoNetworkManager;
import com.lorlato.android.utils.PCLogger;

import java.io.IOException;

import org.json.JSONObject;

/**
 * This class wraps up logics for fetching a list categories. 
 *
 */
public class PCCategoriesHelper {
  /**
   * Each fetch with a non-null listener ends in one of these. onSuccess may receive null.
   */
  public interface FetchAllCategoriesListener {
    void onSuccess(PCCategoriesSearchResult searchResult);
    void onFail();
  }

  /**
   * Requests from this helper are put on the queue named by this id.
   */
  private static final String REQUEST_QUEUE_ID = "com.lorlato.android.PCCategoriesHelper";
  private static final int ITEMS_PER_PAGE = 20;

  private PicoHTTPClient httpClient;
  
  public PCCategoriesHelper() {
    super();
    httpClient = PicoHTTPClient.getInstance();
  }

  /**
   * Fetch all the content tags (categories). The fetched content tags will be passed in the {@code PCCategoriesSearchResult}.
   *
   * @param listener A {@code FetchAllCategoriesListener}.
   * @param sortType The sort type for the content tags fetched from the store.
   * @see PCCategoriesSearchResult.SortType
   */
  public void fetchAllCategories(final FetchAllCategoriesListener listener, final PCCategoriesSearchResult.SortType sortType) {  // This request does not send any params.
    // A null listener makes the call do nothing apart from a warning log.
    if (listener != null) {
      // When offline, onFail is called at once on the caller's thread and no request is made.
      if (PicoNetworkManager.getInstance().isConnectedToNetwork()) {
        // Relative path, e.g. store id 42 gives "stores/42/categories".
        String url = getStoreURL() + "/categories";
        
        PCLogger.d("LorlaToAndroidSDK", "[PCCategoriesHelper.fetchAllCategories] URL: " + url);
        
        // Method 0 is GET
        httpClient.makeJSONRequestOnQueue(REQUEST_QUEUE_ID, 0, url, null,
            new Response.Listener<JSONObject>() {
            	/**
            	 * Parses and sorts the body with the sort type captured at request time. onSuccess is called
            	 * even when the parsed result is null.
            	 */
            	@Override
            	public void onResponse(JSONObject json) {
            		PCCategoriesSearchResult searchResult = getSearchResultFromJSONObject(json, sortType);
            		listener.onSuccess(searchResult);
            	}
            }, new Response.ErrorListener() {
            	/**
            	 * Any request error is only logged at debug level and reported as onFail. The error itself is
            	 * not passed on.
            	 */
            	@Override
            	public void onErrorResponse(VolleyError error) {
            		PCLogger.d("LorlaToAndroidSDK", String.valueOf(error));
            		listener.onFail();
            	}
            });
      } else {
        listener.onFail();
      }
    } else {
      Log.w("LorlaToAndroidSDK", "[PCCategoriesHelper.fetchAllCategories]");
    }
  }

  // Utility methods
  
  final PCCategoriesSearchResult getSearchResultFromJSONObject(JSONObject json, PCCategoriesSearchResult.SortType sortType) {
    // Returns null when json is null or parsing throws IOException, and that null is then passed
    // to the listener's onSuccess.
    PCCategoriesSearchResult searchResult = null;
    
    if (json != null) {
      try {
        searchResult = (PCCategoriesSearchResult) PCModelObjectParser.objectFromJSONObject(json, PCCategoriesSearchResult.class);
        // Sorting happens before the listener sees the result, so callers get the list already in
        // sortType order.
        searchResult.sortResults(sortType);
      } catch (IOException e) {
        e.printStackTrace();
      }  
    }
    
    return searchResult;
  }
  
  private String getStoreURL() {
    return ("stores/" + PicoManager.getInstance().storeId());
  }
}
