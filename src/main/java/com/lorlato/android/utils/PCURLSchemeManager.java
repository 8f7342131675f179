package com.lorlato.android.utils;

import android.util.Log;

import com.lorlato.android.PicoManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Splits custom URLs into source, destination, resource, param and query map, then passes them to
 * every registered listener.
 */
public class PCURLSchemeManager {

	/**
	 * Receives the raw URL and its parsed parts. resource, param and queryData may be null.
	 */
	public interface URLDispatchListener {
		void onURLProcessed(String string, Object sender, URLSourceType sourceType, URLDestinationType destinationType, String resource, String param, Map<String, Object> queryData);
	}

	/**
	 * EXTERNAL for pico-scheme URLs, INTERNAL for candystore or candybox URLs. UNKNOWN is never
	 * dispatched.
	 */
	public enum URLSourceType {
		UNKNOWN,
		INTERNAL,
		EXTERNAL;

		URLSourceType() {
		}
	}

	/**
	 * Parsed target of a URL. It stays UNKNOWN when neither candystore nor candybox is found.
	 */
	public enum URLDestinationType {
		UNKNOWN,
		CANDY_STORE,
		CANDY_BOX;

		URLDestinationType() {
		}
	}

	/**
	 * Action name constants. Some names differ from their values: ACTION_EXTERNAL_WEBVIEW is
	 * "external" and ACTION_EMAIL is "mailto".
	 */
	public interface CommonActions {
		String ACTION_CONTENT = "content";
		String ACTION_CONTENT_GROUP = "content-group";
		String ACTION_CURRENCY = "currency";
		String ACTION_EMAIL = "mailto";
		String ACTION_EXTERNAL_WEBVIEW = "external";
		String ACTION_FAVED_STICKERS = "faved-stickers";
		String ACTION_FEATURED_STICKER_PACKS = "featured-stickerpacks";
		String ACTION_FEATURED_STICKERS = "featured-stickers";
		String ACTION_INTERNAL_WEBVIEW = "webview";
		String ACTION_MOST_PURCHASED = "most-purchased";
		String ACTION_MOST_PURCHASED_PACKS = "most-purchased-packs";
		String ACTION_NEWEST_STICKER_PACKS = "newest-stickerpacks";
		String ACTION_NEWEST_STICKERS = "newest-stickers";
		String ACTION_POPULAR_STICKER_PACKS = "popular-stickerpacks";
		String ACTION_POPULAR_STICKERS = "popular-stickers";
		String ACTION_RECENT_STICKERS = "recent-stickers";
		String ACTION_SEARCH = "search";
	}

	private final static String picoProtocol = "pico";
	private final static String candyStoreProtocol = "candystore";
	private final static String candyBoxProtocol = "candybox";
	
	/**
	 * Created on the first add. Null means no listener was ever added, and processCustomURL then
	 * only logs a warning.
	 */
	private static List<URLDispatchListener> urlDispatchListeners = null;
	
	public static List<URLDispatchListener> getURLDispatchListeners() {
		return urlDispatchListeners;
	}
	
	public static void addURLDispatchListener(URLDispatchListener listener) {
		if (null != listener) {
			if (null == urlDispatchListeners) {
				urlDispatchListeners = new ArrayList<>();
			}
			// Duplicates are ignored. Listeners are notified in the order they were added.
			if (!urlDispatchListeners.contains(listener)) {
				urlDispatchListeners.add(listener);
			}
		}
	}
	
	public static void processCustomURL(Object sender, String url) {
		
		// if there's an URL
		if (null != url && url.length() > 0) {
			PCLogger.d("LorlaToAndroidSDK","[PCURLSchemeManager.processCustomURL]");
			
			// if there's no listeners
			if (null == urlDispatchListeners) {
				Log.w("LorlaToAndroidSDK", "No listeners assigned!");
			} else {
				
				// initialize the references
		        URLDestinationType destinationType = URLDestinationType.UNKNOWN;
		        URLSourceType sourceType;
		        String resource = null;
		        String param = null;
		        Map<String, Object> queryData = null;
				
				// start splitting the URL to find out where the request comes from?
				
				// custom pico url
				if (url.startsWith(picoProtocol)) {
				
					sourceType = URLSourceType.EXTERNAL;
	
				} else if (url.indexOf(candyStoreProtocol, 0) != -1) { // candystore
					sourceType = URLSourceType.INTERNAL;
					destinationType = URLDestinationType.CANDY_STORE;
					                      
				} else if (url.indexOf(candyBoxProtocol, 0) != -1) { // candybox
					sourceType = URLSourceType.INTERNAL;
					destinationType = URLDestinationType.CANDY_BOX;

				} else {
					sourceType = URLSourceType.UNKNOWN;
				}
				
				if (sourceType == URLSourceType.EXTERNAL) { // from other app
					
					// proceed further, and retrieve the piece of data your general is looking for
					String str[] = url.split(":\\/\\/");
					String storeId = PicoManager.getInstance().storeId();
					
					if (str.length >= 2 && str[0].contains(storeId)) {
						// from correct candy store id, successfully retrieved the id, parse data
						
						String protocolString = "";
						
						if (str[1].indexOf(candyStoreProtocol, 0) != -1) { // request targeting candy store!
							
							destinationType = URLDestinationType.CANDY_STORE;
							protocolString = candyStoreProtocol;
							
						} else if (str[1].indexOf(candyBoxProtocol, 0) != -1) { // request targeting candy box!
							
							destinationType = URLDestinationType.CANDY_BOX;
							protocolString = candyBoxProtocol;
							
						} else { // unknown destination
							destinationType = URLDestinationType.UNKNOWN;
						}
						
						// An external URL naming neither candystore nor candybox is still
						// dispatched, with an UNKNOWN destination and a null resource.
						if (destinationType != URLDestinationType.UNKNOWN) { // got a valid destination?
				
							// kick away the candystore or candybox from the string, leaving only the resource destination
							String str2[] = str[1].split(protocolString +"\\/");
							if (str2.length >= 2) {
								String working = trimTrailingSlash(str2[1]);
								
								// check query data is exists
								if (working.contains("?")) {
									
									// extract out!
									String strQuery[] = working.split("\\?", -1);
									working = strQuery[0];
									queryData = getQueryData(strQuery[1]);
								}
								
								// process final resource string
								String action[] = working.split("\\/");
								// With more than two segments only the first is kept, so "a/b/c"
								// gives resource "a" and a null param.
								if (action.length == 2) {
									resource = action[0];
									param = action[1];
								} else {
									resource = action[0];
								}
								
							} else {
								// With nothing after the destination marker, the URL is marked
								// unknown and not dispatched.
								sourceType = URLSourceType.UNKNOWN;
							}	
						}
						
					} else {
						sourceType = URLSourceType.UNKNOWN;
					}
				} else if (sourceType == URLSourceType.INTERNAL) {
					
					// this is an internal request!
					
					// proceed further, and retrieve the resource
					String str[] = url.split(":\\/\\/");
					// Without exactly one "://" the resource stays null, but the URL is still
					// dispatched.
					if (str.length == 2) {
						String working = trimTrailingSlash(str[1]);
						
						// check if working string contains query data?
						if (working.contains("?")) {
							
							// extract out!
							String strQuery[] = working.split("\\?", -1);
							working = strQuery[0];
							queryData = getQueryData(strQuery[1]);
						}
						
						// process final resource string
						String action[] = working.split("\\/");
						if (action.length == 2) {
							resource = action[0];
							param = action[1];
						} else {
							resource = action[0];
						}
					}
				}

				// Only an UNKNOWN source blocks dispatch. Unknown destinations still reach
				// listeners.
				if (sourceType != URLSourceType.UNKNOWN ) {
					
					// inform each listener that the url has been successfully processed
					for (int i = 0; i < urlDispatchListeners.size(); i++) {
						URLDispatchListener listener = urlDispatchListeners.get(i);
						if (null != listener) {
							listener.onURLProcessed(url, sender, sourceType, destinationType, resource, param, queryData);
						}
					}
				
				}
				
			}
		}
		
	}
	
	/**
	 * Removes one trailing slash only: "a//" gives "a/". A null input returns null.
	 */
	private static String trimTrailingSlash(String string) {
		String strTrimmed = null;
		if (null != string) {
			String lastChar = string.substring(string.length()-1);
			if (lastChar.equals("/")) {
				strTrimmed = string.substring(0,string.length()-1);
			} else {
				strTrimmed = string;
			}
		}
		return strTrimmed;
	}
	
	/**
	 * Pairs without "=" are dropped. A limit of -1 keeps empty values, so "a=&b" gives {a=""}.
	 * Only the values are URL-decoded. A repeated key keeps its last value, and "a=1=2" stores
	 * "1".
	 */
	private static Map<String, Object> getQueryData(String query) {
		Map<String, Object> queryData = null;
		if (null != query) {
			queryData = new HashMap<String, Object>();
			
			// trim the first ? if there's any
			String trimmedQuery = (query.startsWith("?") ? query.substring(1) : query);
			
			// use delimiter & for separating multiple data
			String[] dataKeyPairs = trimmedQuery.split("&");
			
			for (int i = 0; i < dataKeyPairs.length; i++) {
				// if there's an = (mean data has been properly assigned and can be a key-val pair)
				if (dataKeyPairs[i].contains("=")) {
					// get key and val, keeping an empty value
					String[] data = dataKeyPairs[i].split("=", -1);
					
					// attempt to decode the value string
					String decodedString;
					try {
						decodedString = URLDecoder
								.decode(data[1], "UTF-8");
						queryData.put(data[0], decodedString);
					} catch (UnsupportedEncodingException | IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return queryData;
	}
}
