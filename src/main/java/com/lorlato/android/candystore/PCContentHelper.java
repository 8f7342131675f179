/*
 * Builds GET requests against the store's REST paths for content and content-group listings
 * (newest, most purchased, featured, popular), keyword searches, category listings and single-item
 * lookups, and hands the parsed results to caller-supplied listener interfaces. Most public entry
 * points follow the same steps: log a warning and return when the listener is null, call onFail at
 * once when PicoNetworkManager reports no network, and otherwise build a relative URL and submit
 * it through the shared PicoHTTPClient. The request goes on the queue chosen by customQueueID.
 * Success callbacks parse the JSONObject through PCContentSearchResult,
 * PCContentKeywordSearchResult or PCModelObjectParser; error callbacks log the Volley error and
 * call onFail with the same arguments the request was made with. The shorter overloads fill in
 * page 1, ITEMS_PER_PAGE_FOR_PREVIEW items and FilterOption.ALL, then delegate to the
 * four-argument versions.
 */
package com.lorlato.android.candystore;

import android.net.Uri;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.lorlato.android.PicoManager;
import com.lorlato.android.data.PCContent;
import com.lorlato.android.data.PCContentGroup;
import com.lorlato.android.data.PCContentKeywordSearchResult;
import com.lorlato.android.data.PCContentSearchResult;
import com.lorlato.android.data.PCContentTag;
import com.lorlato.android.data.PCModelObjectParser;
import com.lorlato.android.network.PicoHTTPClient;
import com.lorlato.android.network.PicoNetworkManager;
import com.lorlato.android.utils.PCLogger;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;

public class PCContentHelper {
	/**
	 * Queue ID used whenever customQueueID is null, so every helper built without a custom ID
	 * submits its requests to this one shared queue.
	 */
	private static final String REQUEST_QUEUE_ID = "com.lorlato.android.PCContentHelper";
	
	/**
	 * Page size used by the short overloads; together with page 1 it produces the query
	 * "?page=1&per_page=10".
	 */
	private static final int ITEMS_PER_PAGE_FOR_PREVIEW = 10;

	/**
	 * Singleton client captured when the instance is created; all requests from this helper go
	 * through it.
	 */
	private PicoHTTPClient httpClient = PicoHTTPClient.getInstance();

	// Use custom request queue if this is not null
  private String customQueueID = null;

	// FetchNewestContentsListener
	public static interface FetchNewestContentsListener {
		/**
		 * page and per_page are passed back unchanged from the request, so a caller with several
		 * pages in flight can tell which response belongs to which request.
		 */
		public void onSuccess(PCContentSearchResult result, int page, int per_page);
		/**
		 * Called both when the device is offline (synchronously, inside the fetch call) and when
		 * Volley reports an error (later, from the response callback).
		 */
		public void onFail(int page, int per_page);
	}

	// FetchMostPurchasedContentsListener
	public static interface FetchMostPurchasedContentsListener {
		public void onSuccess(PCContentSearchResult result, int page, int per_page);
		public void onFail(int page, int per_page);
	}
	
  // FetchMostPurchasedContentGroupsListener
  public static interface FetchMostPurchasedContentGroupsListener {
    public void onSuccess(PCContentSearchResult result, int page, int per_page);
    public void onFail(int page, int per_page);
  }
	
    // FetchNewestContentGroupsListener
	public static interface FetchNewestContentGroupsListener {
		public void onSuccess(PCContentSearchResult result, int page, int per_page);
		public void onFail(int page, int per_page);
	}

	// FetchFeaturedContentsListener
	public static interface FetchFeaturedContentsListener {
		public void onSuccess(PCContentSearchResult result, int page, int per_page);
		public void onFail(int page, int per_page);
	}

  // FetchFeaturedContentGroupsListener
  public static interface FetchFeaturedContentGroupsListener {
    public void onSuccess(PCContentSearchResult result, int page, int per_page);
    public void onFail(int page, int per_page);
  }

  // FetchPopularContentsListener
	public static interface FetchPopularContentsListener {
		public void onSuccess(PCContentSearchResult result, int page, int per_page);
		public void onFail(int page, int per_page);
	}
	
  // FetchPopularContentGroupsListener
  public static interface FetchPopularContentGroupsListener {
    public void onSuccess(PCContentSearchResult result, int page, int per_page);
    public void onFail(int page, int per_page);
  }
	
  
	// FetchAllContentsByKeywordsListener
	public static interface FetchAllContentsByKeywordsListener {
		/**
		 * Keyword searches produce a PCContentKeywordSearchResult rather than the plain search
		 * result used by every other listing.
		 */
		public void onSuccess(PCContentKeywordSearchResult result, int page, int per_page);
		/**
		 * keywords is echoed back as given, and it is null when the fetch was rejected because no
		 * keywords were supplied.
		 */
		public void onFail(String keywords, int page, int per_page);
	}

	// FetchContentGroupsByKeywordsListener
	public static interface FetchContentGroupsByKeywordsListener {
		public void onSuccess(PCContentSearchResult result, int page, int per_page);
		public void onFail(String keywords, int page, int per_page);
	}
	
	// FetchContentsByCategoryListener
	public static interface FetchContentsByCategoryListener {
		public void onSuccess(PCContentSearchResult result, int page, int per_page);
		/**
		 * The tag passed to the fetch is returned here, so failure handling can retry the same
		 * category.
		 */
		public void onFail(PCContentTag tag, int page, int per_page);
	}
	
	// FetchContentListener
	public static interface FetchContentListener {
		/**
		 * Receives whatever PCModelObjectParser builds from the response body, cast to PCContent.
		 */
		public void onSuccess(PCContent content);
		/**
		 * Also called when parsing the response throws an IOException, not only on network
		 * failure.
		 */
		public void onFail(String content_id);
	}
	
	// FetchContentGroupListener
	public static interface FetchContentGroupListener {
		/**
		 * Receives whatever PCModelObjectParser builds from the response body, cast to
		 * PCContentGroup.
		 */
		public void onSuccess(PCContentGroup contentGroup);
		public void onFail(String content_group_id);
	}
	
	/**
	 * Each value maps to a URL path segment in filterOptionToString: FREE adds "/free", PAID adds
	 * "/paid", and ALL adds nothing.
	 */
	public static enum FilterOption {
		ALL,
		FREE,
		PAID
	}

  // Constructors   //////////////////////////////////////////////////////////////////////////////

	/**
	 * @param customQueueID ID for the Volley request queue to operate on
	 */
  public PCContentHelper(String customQueueID) {
    // null is accepted and means requests go to REQUEST_QUEUE_ID.
    this.customQueueID = customQueueID;
  }

  public PCContentHelper() {
    // Delegates with null, so this helper uses the default shared queue.
    this(null);
  }

  // Getters/Setters   //////////////////////////////////////////////////////////////////////////
  public String getCustomQueueID() {
    return customQueueID;
  }

  /**
   * Takes effect from the next fetch call onward, because each request reads this field when it
   * builds its queue ID.
   */
  public void setCustomQueueID(String customQueueID) {
    this.customQueueID = customQueueID;
  }

  // Public Methods   //////////////////////////////////////////////////////////////////////////

	/**
	 * fetchNewestContents with all filter option with page:1 and per_page:10 
	 */
	public void fetchNewestContents(FetchNewestContentsListener listener) {
		// Requests page 1 with 10 items and no price filter, producing
		// ".../contents/newest?page=1&per_page=10".
		this.fetchNewestContents(listener, 1, ITEMS_PER_PAGE_FOR_PREVIEW);
	}
	
	/**
	 * fetchNewestContents with all filter
	 */
	public void fetchNewestContents(FetchNewestContentsListener listener, int page, int per_page) {
		this.fetchNewestContents(listener, page, per_page, PCContentHelper.FilterOption.ALL);
	}
	
	/**
	 * Full form that the shorter overloads delegate to; option must not be null, because
	 * filterOptionToString switches on it and a switch on a null enum throws NullPointerException.
	 */
	public void fetchNewestContents(final FetchNewestContentsListener listener, final int page, final int per_page, PCContentHelper.FilterOption option) {
		if (listener!=null) {
			// When offline, onFail runs on the caller's thread before this method returns, so
			// listeners must cope with being invoked during the fetch call itself.
			if (PicoNetworkManager.getInstance().isConnectedToNetwork()) {
				// Relative path built from store prefix, sort segment, filter segment and paging;
				// for example, option PAID, page 2 and per_page 20 give
				// "stores/<id>/contents/newest/paid?page=2&per_page=20".
				String url = this.getStoreURL() + "/contents/newest" + this.filterOptionToString(option) + "?page=" + page + "&per_page=" + per_page;
        // A non-null custom ID wins; otherwise the class-wide default queue is used.
        String reqId = (customQueueID != null) ? customQueueID : REQUEST_QUEUE_ID;
        // Method code 0 is GET and the request body is null; the two anonymous listeners below
        // capture listener, page and per_page, which is why those parameters are final.
        httpClient.makeJSONRequestOnQueue(
            reqId,
						0 /* GET */, url, null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								// The parsed result is passed to onSuccess without a null check,
								// so the listener sees whatever the parser returns for this body.
								PCContentSearchResult result = getSearchResultFromJSONObject(response);
								listener.onSuccess(result, page, per_page);
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// String.valueOf keeps logging safe even if the error object is
								// null.
								PCLogger.d("LorlaToAndroidSDK", String.valueOf(error));
								listener.onFail(page, per_page);
							}
						});
			}
			else {
				listener.onFail(page, per_page);
			}
		}
		else {
			Log.w("LorlaToAndroidSDK", "[PCContentHelper.fetchNewestContents] No listener assigned!");
		}
	}
	
	/**
	 * Passes FilterOption.ALL directly to the four-argument form instead of going through the
	 * three-argument overload.
	 */
	public void fetchNewestContentGroups(FetchNewestContentGroupsListener listener) {
		this.fetchNewestContentGroups(listener, 1, ITEMS_PER_PAGE_FOR_PREVIEW, PCContentHelper.FilterOption.ALL);
	}

	public void fetchNewestContentGroups(FetchNewestContentGroupsListener listener, int page, int per_page) {
		this.fetchNewestContentGroups(listener, page, per_page, PCContentHelper.FilterOption.ALL);
	}
	
	/**
	 * Same flow as fetchNewestContents, but against the content_groups path.
	 */
	public void fetchNewestContentGroups(final FetchNewestContentGroupsListener listener, final int page, final int per_page, PCContentHelper.FilterOption option) {
		if (listener!=null) {
			if (PicoNetworkManager.getInstance().isConnectedToNetwork()) {
				// For example, option FREE, page 1 and per_page 10 give
				// "stores/<id>/content_groups/newest/free?page=1&per_page=10".
				String url = this.getStoreURL() + "/content_groups/newest" + this.filterOptionToString(option) + "?page=" + page + "&per_page=" + per_page;
        String reqId = (customQueueID != null) ? customQueueID : REQUEST_QUEUE_ID;
        httpClient.makeJSONRequestOnQueue(
            reqId,
						0 /* GET */, url, null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								PCContentSearchResult result = getSearchResultFromJSONObject(response);
								listener.onSuccess(result, page, per_page);
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								PCLogger.d("LorlaToAndroidSDK", String.valueOf(error));
								listener.onFail(page, per_page);
							}
						});
			}
			else {
				listener.onFail(page, per_page);
			}
		}
		else {
			Log.w("LorlaToAndroidSDK", "[PCContentHelper.fetchNewestContentGroups] No listener assigned!");
		}
	}

	/**
	 * fetchMostPurchasedContents with all filter with page:1 and per_page:10
	 */
	public void fetchMostPurchasedContents(FetchMostPurchasedContentsListener listener) {
		this.fetchMostPurchasedContents(listener, 1, ITEMS_PER_PAGE_FOR_PREVIEW);
	}
	
	/**
	 * fetchMostPurchasedContents with all filter
	 */
	public void fetchMostPurchasedContents(FetchMostPurchasedContentsListener listener, int page, int per_page) {
		this.fetchMostPurchasedContents(listener, page, per_page, PCContentHelper.FilterOption.ALL);
	}
	
	/**
	 * Same flow as fetchNewestContents, with the "most_purchased" sort segment.
	 */
	public void fetchMostPurchasedContents(final FetchMostPurchasedContentsListener listener, final int page, final int per_page, PCContentHelper.FilterOption option) {
		if (listener!=null) {
			if (PicoNetworkManager.getInstance().isConnectedToNetwork()) {
				// The filter segment comes after the sort segment, for example
				// "stores/<id>/contents/most_purchased/free?page=3&per_page=10".
				String url = this.getStoreURL() + "/contents/most_purchased" + this.filterOptionToString(option) + "?page=" + page + "&per_page=" + per_page;
        String reqId = (customQueueID != null) ? customQueueID : REQUEST_QUEUE_ID;
        httpClient.makeJSONRequestOnQueue(
            reqId,
						0 /* GET */, url, null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								PCContentSearchResult result = getSearchResultFromJSONObject(response);
								listener.onSuccess(result, page, per_page);
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								PCLogger.d("LorlaToAndroidSDK", String.valueOf(error));
								listener.onFail(page, per_page);
							}
						});
			}
			else {
				listener.onFail(page, per_page);
			}
		}
		else {
			Log.w("LorlaToAndroidSDK", "[PCContentHelper.fetchMostPurchasedContents] No listener assigned!");
		}
	}
	
  public void fetchMostPurchasedContentGroups(final FetchMostPurchasedContentGroupsListener listener) {
    this.fetchMostPurchasedContentGroups(listener, 1, ITEMS_PER_PAGE_FOR_PREVIEW);
  }
  
  public void fetchMostPurchasedContentGroups(final FetchMostPurchasedContentGroupsListener listener, final int page, final int per_page) {
    this.fetchMostPurchasedContentGroups(listener, page, per_page, PCContentHelper.FilterOption.ALL);
  }
  
  /**
   * Content-group variant of the most-purchased listing; unlike the content variant, it logs the
   * full response body before parsing.
   */
  public void fetchMostPurchasedContentGroups(final FetchMostPurchasedContentGroupsListener listener, final int page, final int per_page, PCContentHelper.FilterOption option) {
    if (listener!=null) {
      if (PicoNetworkManager.getInstance().isConnectedToNetwork()) {
        String url = this.getStoreURL() + "/content_groups/most_purchased" + this.filterOptionToString(option) + "?page=" + page + "&per_page=" + per_page;
        String reqId = (customQueueID != null) ? customQueueID : REQUEST_QUEUE_ID;
        httpClient.makeJSONRequestOnQueue(
            reqId,
            0 /* GET */, url, null,
            new Response.Listener<JSONObject>() {
              @Override
              public void onResponse(JSONObject response) {
                // Writes the whole JSON response to the debug log, which can be large for big
                // pages.
                PCLogger.d( "LorlaToAndroidSDK", response.toString() );
                PCContentSearchResult result = getSearchResultFromJSONObject(response);
                listener.onSuccess(result, page, per_page);
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                PCLogger.d("LorlaToAndroidSDK", String.valueOf(error));
                listener.onFail(page, per_page);
              }
            });
      }
      else {
        listener.onFail(page, per_page);
      }
    }
    else {
      Log.w("LorlaToAndroidSDK", "[PCContentHelper.fetchMostPurchasedContents] No listener assigned!");
    }
  }
    

	/**
	 * fetchFeaturedContents with all filter with page:1 and per_page:10
	 */
	public void fetchFeaturedContents(FetchFeaturedContentsListener listener) {
		this.fetchFeaturedContents(listener, 1, ITEMS_PER_PAGE_FOR_PREVIEW);
	}
	
	/**
	 * fetchFeaturedContents with all filter
	 */
	public void fetchFeaturedContents(FetchFeaturedContentsListener listener, int page, int per_page) {
		this.fetchFeaturedContents(listener, page, per_page, PCContentHelper.FilterOption.ALL);
	}
	
	/**
	 * Same flow as fetchNewestContents, with the "featured" sort segment.
	 */
	public void fetchFeaturedContents(final FetchFeaturedContentsListener listener, final int page, final int per_page, PCContentHelper.FilterOption option) {
		if (listener!=null) {
			if (PicoNetworkManager.getInstance().isConnectedToNetwork()) {
				String url = this.getStoreURL() + "/contents/featured" + this.filterOptionToString(option) + "?page=" + page + "&per_page=" + per_page;
        String reqId = (customQueueID != null) ? customQueueID : REQUEST_QUEUE_ID;
        httpClient.makeJSONRequestOnQueue(
            reqId,
						0 /* GET */, url, null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								PCContentSearchResult result = getSearchResultFromJSONObject(response);
								listener.onSuccess(result, page, per_page);
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								PCLogger.d("LorlaToAndroidSDK", String.valueOf(error));
								listener.onFail(page, per_page);
							}
						});
			}
			else {
				listener.onFail(page, per_page);
			}
		}
		else {
			Log.w("LorlaToAndroidSDK", "[PCContentHelper.fetchFeaturedContents] No listener assigned!");
		}
	}
	
  public void fetchFeaturedContentGroups(final FetchFeaturedContentGroupsListener listener) {
    this.fetchFeaturedContentGroups(listener, 1, ITEMS_PER_PAGE_FOR_PREVIEW);
  }
  
  public void fetchFeaturedContentGroups(final FetchFeaturedContentGroupsListener listener, final int page, final int per_page) {
    this.fetchFeaturedContentGroups(listener, page, per_page, PCContentHelper.FilterOption.ALL);
  }
  
  /**
   * Content-group variant of the featured listing; it also logs the raw response before parsing.
   */
  public void fetchFeaturedContentGroups(final FetchFeaturedContentGroupsListener listener, final int page, final int per_page, PCContentHelper.FilterOption option) {
    if (listener!=null) {
      if (PicoNetworkManager.getInstance().isConnectedToNetwork()) {
        String url = this.getStoreURL() + "/content_groups/featured" + this.filterOptionToString(option) + "?page=" + page + "&per_page=" + per_page;
        String reqId = (customQueueID != null) ? customQueueID : REQUEST_QUEUE_ID;
        httpClient.makeJSONRequestOnQueue(
            reqId,
            0 /* GET */, url, null,
            new Response.Listener<JSONObject>() {
              @Override
              public void onResponse(JSONObject response) {
                PCLogger.d( "LorlaToAndroidSDK", response.toString() );
                PCContentSearchResult result = getSearchResultFromJSONObject(response);
                listener.onSuccess(result, page, per_page);
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                PCLogger.d("LorlaToAndroidSDK", String.valueOf(error));
                listener.onFail(page, per_page);
              }
            });
      }
      else {
        listener.onFail(page, per_page);
      }
    }
    else {
      Log.w("LorlaToAndroidSDK", "[PCContentHelper.fetchMostPurchasedContents] No listener assigned!");
    }
  }
  
	/**
	 * fetchPopularContents with all filter with page:1 and per_page:10
	 */
	public void fetchPopularContents(FetchPopularContentsListener listener) {
		this.fetchPopularContents(listener, 1, ITEMS_PER_PAGE_FOR_PREVIEW);
	}
	
	/**
	 * fetchPopularContents with all filter
	 */
	public void fetchPopularContents(FetchPopularContentsListener listener, int page, int per_page) {
		this.fetchPopularContents(listener, page, per_page, PCContentHelper.FilterOption.ALL);
	}
	
	/**
	 * Same flow as fetchNewestContents, with the "popular" sort segment and response logging.
	 */
	public void fetchPopularContents(final FetchPopularContentsListener listener, final int page, final int per_page, PCContentHelper.FilterOption option) {
		if (listener!=null) {
			if (PicoNetworkManager.getInstance().isConnectedToNetwork()) {
				String url = this.getStoreURL() + "/contents/popular" + this.filterOptionToString(option) + "?page=" + page + "&per_page=" + per_page;
        String reqId = (customQueueID != null) ? customQueueID : REQUEST_QUEUE_ID;
        httpClient.makeJSONRequestOnQueue(
            reqId,
						0 /* GET */, url, null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								// Logs the raw response before it is parsed into a search result.
								PCLogger.d( "LorlaToAndroidSDK", response.toString() );
								PCContentSearchResult result = getSearchResultFromJSONObject(response);
								listener.onSuccess(result, page, per_page);
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								PCLogger.d("LorlaToAndroidSDK", String.valueOf(error));
								listener.onFail(page, per_page);
							}
						});
			}
			else {
				listener.onFail(page, per_page);
			}
		}
		else {
			Log.w("LorlaToAndroidSDK", "[PCContentHelper.fetchPopularContents] No listener assigned!");
		}
	}
	
  public void fetchPopularContentGroups(final FetchPopularContentGroupsListener listener) {
    this.fetchPopularContentGroups(listener, 1, ITEMS_PER_PAGE_FOR_PREVIEW);
  }
  
  public void fetchPopularContentGroups(final FetchPopularContentGroupsListener listener, final int page, final int per_page) {
    this.fetchPopularContentGroups(listener, page, per_page, PCContentHelper.FilterOption.ALL);
  }
  
  /**
   * Content-group variant of the popular listing; the URL shape matches the other group listings.
   */
  public void fetchPopularContentGroups(final FetchPopularContentGroupsListener listener, final int page, final int per_page, PCContentHelper.FilterOption option) {
    if (listener!=null) {
      if (PicoNetworkManager.getInstance().isConnectedToNetwork()) {
        String url = this.getStoreURL() + "/content_groups/popular" + this.filterOptionToString(option) + "?page=" + page + "&per_page=" + per_page;
        String reqId = (customQueueID != null) ? customQueueID : REQUEST_QUEUE_ID;
        httpClient.makeJSONRequestOnQueue(
            reqId,
            0 /* GET */, url, null,
            new Response.Listener<JSONObject>() {
              @Override
              public void onResponse(JSONObject response) {
                PCLogger.d( "LorlaToAndroidSDK", response.toString() );
                PCContentSearchResult result = getSearchResultFromJSONObject(response);
                listener.onSuccess(result, page, per_page);
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                PCLogger.d("LorlaToAndroidSDK", String.valueOf(error));
                listener.onFail(page, per_page);
              }
            });
      }
      else {
        listener.onFail(page, per_page);
      }
    }
    else {
      Log.w("LorlaToAndroidSDK", "[PCContentHelper.fetchPopularContents] No listener assigned!");
    }
  }
  
  

	/**
	 * fetchAllContentsByKeywords with page:1 and per_page:10
	 */
	public void fetchAllContentsByKeywords(String keywords, FetchAllContentsByKeywordsListener listener) {
		this.fetchAllContentsByKeywords(keywords, listener, 1, ITEMS_PER_PAGE_FOR_PREVIEW);
	}
	
	/**
	 * Searches contents by a free-text query; there is no FilterOption here, and the query goes in
	 * the query string instead of the path.
	 */
	public void fetchAllContentsByKeywords(final String keywords, final FetchAllContentsByKeywordsListener listener, final int page, final int per_page) {
		if (listener!=null) {
			// The null check runs before the network check, so null keywords cause an immediate
			// onFail even when the device is offline; an empty string is not rejected here.
			if (keywords==null) {
				listener.onFail(keywords, page, per_page);
				return;
			}
			
			if (PicoNetworkManager.getInstance().isConnectedToNetwork()) {
				// Locale.US keeps the %d fields in ASCII digits whatever the device locale;
				// Uri.encode percent-escapes the query, so "red candy" becomes "red%20candy".
				String url = String.format(Locale.US, "%s/search?page=%d&per_page=%d&query=%s", this.getStoreURL(), page, per_page, Uri.encode(keywords));
        String reqId = (customQueueID != null) ? customQueueID : REQUEST_QUEUE_ID;
        httpClient.makeJSONRequestOnQueue(
            reqId,
						0 /* GET */, url, null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								// Uses the keyword-specific parser, matching the result type
								// FetchAllContentsByKeywordsListener expects.
								PCContentKeywordSearchResult result = getKeywordSearchResultFromJSONObject(response);
								listener.onSuccess(result, page, per_page);
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								PCLogger.d("LorlaToAndroidSDK", String.valueOf(error));
								listener.onFail(keywords, page, per_page);
							}
						});
			}
			else {
				listener.onFail(keywords, page, per_page);
			}
		}
		else {
			Log.w("LorlaToAndroidSDK", "[PCContentHelper.fetchPopularContents] No listener assigned!");
		}
	}

	/**
	 * fetchContentGroupsByKeywords with page:1 and per_page:10
	 */
	public void fetchContentGroupsByKeywords(String keywords, FetchContentGroupsByKeywordsListener listener) {
		this.fetchContentGroupsByKeywords(keywords, listener, 1, ITEMS_PER_PAGE_FOR_PREVIEW);
	}

	/**
	 * Searches content groups; unlike the content search, keywords are not checked for null before
	 * the URL is built.
	 */
	public void fetchContentGroupsByKeywords(final String keywords, final FetchContentGroupsByKeywordsListener listener, final int page, final int per_page) {
		if (listener!=null) {
			if (PicoNetworkManager.getInstance().isConnectedToNetwork()) {
				// Group search uses "search/content_groups" with the same paging and query
				// parameters, and its response is parsed with the plain search-result parser.
				String url = String.format(Locale.US, "%s/search/content_groups?page=%d&per_page=%d&query=%s", this.getStoreURL(), page, per_page, Uri.encode(keywords));
        String reqId = (customQueueID != null) ? customQueueID : REQUEST_QUEUE_ID;
        httpClient.makeJSONRequestOnQueue(
            reqId,
						0 /* GET */, url, null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								PCContentSearchResult result = getSearchResultFromJSONObject(response);
								listener.onSuccess(result, page, per_page);
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								PCLogger.d("LorlaToAndroidSDK", String.valueOf(error));
								listener.onFail(keywords, page, per_page);
							}
						});
			}
			else {
				listener.onFail(keywords, page, per_page);
			}
		}
		else {
			Log.w("LorlaToAndroidSDK", "[PCContentHelper.fetchNewestContentGroups] No listener assigned!");
		}
	}

	/**
	 * fetchContentsByCategory with page:1 and per_page:10
	 */
	public void fetchContentsByCategory(PCContentTag category, FetchContentsByCategoryListener listener) {
		this.fetchContentsByCategory(category, listener, 1, ITEMS_PER_PAGE_FOR_PREVIEW);
	}
	
	public void fetchContentsByCategory(final PCContentTag category, final FetchContentsByCategoryListener listener, final int page, final int per_page) {
		// Both the listener and the category are required; if either is null, the method only logs
		// a warning and no callback fires.
		if (listener!=null && category!=null) {
			if (PicoNetworkManager.getInstance().isConnectedToNetwork()) {
				// The category's tag ID goes straight into the path with paging; no price filter
				// applies, for example "stores/<id>/categories/<tag_id>?page=1&per_page=10".
				String url = this.getStoreURL() + "/categories/" + category.getTag_id() + "?page=" + page + "&per_page=" + per_page;
        String reqId = (customQueueID != null) ? customQueueID : REQUEST_QUEUE_ID;
        // Logs the built URL before submitting, to help trace category requests.
        PCLogger.d("LorlaToAndroidSDK", "URL: " + url);
        httpClient.makeJSONRequestOnQueue(
            reqId,
						0 /* GET */, url, null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								PCContentSearchResult result = getSearchResultFromJSONObject(response);
								listener.onSuccess(result, page, per_page);
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								PCLogger.d("LorlaToAndroidSDK", String.valueOf(error));
								// The original category object is handed back so the caller can
								// identify which listing failed.
								listener.onFail(category, page, per_page);
							}
						});
			}
			else {
				listener.onFail(category, page, per_page);
			}
		}
		else {
			Log.w("LorlaToAndroidSDK", "[PCContentHelper.fetchContentsByCategory] No listener assigned or category is null!");
		}
	}
	
	
	/**
	 * Fetch PCContent object by its content id
	 * @param content_id
	 * @param listener
	 */
	public void fetchContent(final String content_id, final FetchContentListener listener) {
		// Requires both a listener and a non-null content_id; otherwise it only logs a warning.
		if (listener!=null && content_id!=null) {
			if (PicoNetworkManager.getInstance().isConnectedToNetwork()) {
				// The ID is appended to the path as given, without encoding.
				String url = this.getStoreURL() + "/contents/" + content_id;
        String reqId = (customQueueID != null) ? customQueueID : REQUEST_QUEUE_ID;
        PCLogger.d("LorlaToAndroidSDK", "URL: " + url);
        httpClient.makeJSONRequestOnQueue(
            reqId,
						0 /* GET */, url, null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								PCContent content;
								try {
									// PCModelObjectParser maps the JSON body onto the requested
									// class; the cast relies on it returning an instance of
									// PCContent.
									content = (PCContent) PCModelObjectParser.objectFromJSONObject(response, PCContent.class);
									listener.onSuccess(content);
								} catch (IOException e) {
									// A parse failure is reported through onFail with the
									// requested ID, so the caller gets the same signal as for a
									// network error.
									e.printStackTrace();
									listener.onFail(content_id);
								}
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								PCLogger.d("LorlaToAndroidSDK", String.valueOf(error));
								listener.onFail(content_id);
							}
						});
			}
			else {
				listener.onFail(content_id);
			}
		}
		else {
			Log.w("LorlaToAndroidSDK", "[PCContentHelper.fetchContent] No listener assigned or content id is null!");
		}
	}
	
	
	/**
	 * Fetch PCContentGroup object by its content group id
	 * @param content_group_id
	 * @param listener
	 */
	public void fetchContentGroup(final String content_group_id, final FetchContentGroupListener listener) {
		// Requires both a listener and a non-null content_group_id; otherwise it only logs a
		// warning.
		if (listener!=null && content_group_id!=null) {
			if (PicoNetworkManager.getInstance().isConnectedToNetwork()) {
				// The group ID is appended to the path without encoding, for example
				// "stores/<id>/content_groups/<group_id>".
				String url = this.getStoreURL() + "/content_groups/" + content_group_id;
        String reqId = (customQueueID != null) ? customQueueID : REQUEST_QUEUE_ID;
        PCLogger.d("LorlaToAndroidSDK", "URL: " + url);
        httpClient.makeJSONRequestOnQueue(
            reqId,
						0 /* GET */, url, null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								PCContentGroup contentGroup;
								try {
									// Same parsing path as fetchContent, but targeting
									// PCContentGroup.
									contentGroup = (PCContentGroup) PCModelObjectParser.objectFromJSONObject(response, PCContentGroup.class);
									listener.onSuccess(contentGroup);
								} catch (IOException e) {
									// Parse errors become onFail with the requested group ID after
									// the stack trace is printed.
									e.printStackTrace();
									listener.onFail(content_group_id);
								}
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								PCLogger.d("LorlaToAndroidSDK", String.valueOf(error));
								listener.onFail(content_group_id);
							}
						});
			}
			else {
				listener.onFail(content_group_id);
			}
		}
		else {
			Log.w("LorlaToAndroidSDK", "[PCContentHelper.fetchContentGroup] No listener assigned or content group id is null!");
		}
	}

	// Private Methods   ///////////////////////////////////////////////////////////////////////////

	/**
	 * Parse PCContentSearchResult from JSONObject
	 */
	final PCContentSearchResult getSearchResultFromJSONObject(JSONObject response) {
    // Package-private and final; every listing and the content-group search funnel their responses
    // through this one parser call.
    return PCContentSearchResult.contentSearchResultFromJSONObject(response);
	}
	
	/**
	 * Parse PCContentKeywordSearchResult from JSONObject
	 */
	final PCContentKeywordSearchResult getKeywordSearchResultFromJSONObject(JSONObject response) {
    // Used only by fetchAllContentsByKeywords, the one request whose listener expects the keyword
    // result type.
    return PCContentKeywordSearchResult.contentKeywordSearchResultFromJSONObject(response);
	}
	
	/**
	 * Return store URL
	 */
	private String getStoreURL() {
		// The store ID is read from PicoManager on each call, so if the store ID there changes,
		// the next request built uses the new value.
		return "stores/" + PicoManager.getInstance().storeId();
	}


	/**
	 * Convert filter option to string which is used as URL subdirectory like "/paid" or "/free" 
	 */
	private String filterOptionToString(PCContentHelper.FilterOption option) {
		// Starts empty so that ALL, and any value without its own case, leaves the URL unchanged;
		// FREE turns "contents/newest" into "contents/newest/free".
		String url_filter = "";
		switch (option) {
		case FREE:
			url_filter = "/free";
			break;
		case PAID:
			url_filter = "/paid";
			break;
		case ALL:
		default:
			break;
		}
		return url_filter;
	}




}
