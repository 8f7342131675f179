package com.lorlato.android.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lorlato.android.PicoManager;
import com.lorlato.android.user.PicoUser;
import com.lorlato.android.utils.PCLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pico Volley Wrapper
 */

public class PicoHTTPClient {

	/**
	 * Status Code Listener
	 */
	public interface StatusCodeListener {
		/**
		 * Callback for status code
		 * @param code response status code
		 * @param isMaintenanceMode status code triggers system down
		 */
		public void onStatusCode(int code, boolean isMaintenanceMode);
	}

	/**
	 * Pico HTTPClient Error Codes
	 */
	public static final class Error {
		/**
		 * Deliberately outside the HTTP range, so it cannot collide with a real response status.
		 */
		public static final int NO_CONNECTION                = 5001;
	}

	/**
	 * Pico HTTPClient Status Code
	 */
	public static final class StatusCodes {
		// success 2xx
		public static final int OK                           = 200;
		public static final int CREATED                      = 201;
		public static final int ACCEPTED                     = 202;
		// user error 4xx
		public static final int BAD_REQUEST                  = 400;
		public static final int UNAUTHORIZED                 = 401;
		public static final int PAYMENT_REQUIRED             = 402;
		public static final int FORBIDDEN                    = 403;
		public static final int NOT_FOUND                    = 404;
		public static final int REQUEST_TIMEOUT              = 408;
		// server error 5xx
		public static final int INTERNAL_SERVER_ERROR        = 500;
		public static final int NOT_IMPLEMENTED              = 501;
		public static final int BAD_GATEWAY                  = 502;
		public static final int SERVICE_UNAVAILABLE          = 503;
		public static final int GATEWAY_TIMEOUT              = 504;
	}

	/**
	 * Singleton that keeps one request queue per string key. initialize creates the default queue
	 * and the PATCH queue.
	 */
	private final static PicoHTTPClient instance = new PicoHTTPClient();

	private final String DEFAULT_QUEUE_KEY = "com.lorlato.android.defaultQueue";
	private final String PATCH_QUEUE_KEY = "com.lorlato.android.patchQueue";

	private final String APP_ID_HEADER_FIELD = "App-Id";
	private final String API_KEY_HEADER_FIELD = "Api-Key";
	private final String ACCESS_TOKEN_HEADER_FIELD = "User-Access-Token";

	protected final String _baseURL = "https://api.vendor.example/";
	protected String _appId;
	protected String _apiKey;
	protected Boolean _initialized = false;
	protected String _userAccessToken;

	/**
	 * Each key maps to at most one queue. createRequestQueue returns the existing queue for a key
	 * instead of building a second one.
	 */
	protected Map<String, RequestQueue> queueMap = new HashMap<String, RequestQueue>();

	// listeners for status code callback
	private List<StatusCodeListener> statusCodeListeners = new CopyOnWriteArrayList<StatusCodeListener>();

	private PicoHTTPClient() {
	}

	public static PicoHTTPClient getInstance() {
		return instance;
	}

	/**
	 * Returns null for null input or a body that is not a JSON object. The bytes are decoded with
	 * the platform default charset.
	 */
	public static JSONObject convertRawResponseToJSONObject(byte[] rawResponse) {

		JSONObject response = null;

		if (rawResponse != null) {
			String rawResponseText = new String(rawResponse);

			try {
				response = new JSONObject(rawResponseText);

			} catch (JSONException e) {
				Log.w("LorlaToAndroidSDK",
						"[PicoHTTPClient.convertRawResponseToJSONObject] Encountered JSONException while parsing raw response!");
				Log.w("LorlaToAndroidSDK", "Original raw response: "
						+ rawResponseText);
			}
		}
		return response;
	}

	/**
	 * Returns null when there is no network response or its body is not JSON. Otherwise it returns
	 * "message", falling back to "error". That can be "" when neither key is present.
	 */
	public static String getMessageFromVolleyError(VolleyError volleyError) {

		if (volleyError == null || volleyError.networkResponse == null) {
			return null;
		}

		// the message of the error
		// 1. try parsing the response to JSON and get the message out of it
		JSONObject errorResponse = PicoHTTPClient
				.convertRawResponseToJSONObject(volleyError.networkResponse.data);
		if (errorResponse != null) {

			String message = errorResponse.optString("message");
			if (TextUtils.isEmpty(message)) {
				message = errorResponse.optString("error");
			}

			return message;
		}

		return null;
	}

	public static boolean isSuccessStatusCode(int statusCode) {

		return statusCode == HttpStatus.SC_OK
				|| statusCode == HttpStatus.SC_CREATED
				|| statusCode == HttpStatus.SC_ACCEPTED;
	}

	/**
	 * Only 500, 502 and 503 set the maintenance flag; 501 and 504 do not.
	 */
	public static boolean isMaintenanceModeCode(int statusCode) {

		return statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR
				|| statusCode == HttpStatus.SC_BAD_GATEWAY
				|| statusCode == HttpStatus.SC_SERVICE_UNAVAILABLE;
	}

	public static boolean isClientTimeoutCode(int statusCode) {

		return statusCode == HttpStatus.SC_REQUEST_TIMEOUT
				|| statusCode == HttpStatus.SC_GATEWAY_TIMEOUT;
	}
	
	/**
	 * Initialize pico volley request, create a default queue
	 * 
	 * @param appId application id
	 * @param apiKey api key
	 */
	public void initialize(String appId, String apiKey) {

		// Only the first call takes effect. Later calls with other credentials are ignored until
		// the process restarts.
		if (!_initialized) {
			_appId = appId;
			_apiKey = apiKey;
			_userAccessToken = null;
			// create default queue with default http stack
			createRequestQueue(DEFAULT_QUEUE_KEY);
			createPatchRequestQueue();
			_initialized = true;
		}
	}

	public JsonObjectRequest makeJSONRequest(int method, String url,
			Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {

		return makeJSONRequest(method, url, null, responseListener, errorListener);
	}

	public JsonObjectRequest makeJSONRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {

		return makeJSONRequestOnQueue(getDefaultRequestQueue(), method, url,
				jsonRequest, responseListener, errorListener);
	}

	public JsonObjectRequest makeJSONRequestOnQueue(final RequestQueue requestQueue,
			int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {

		JsonObjectRequest jsonObjRequest = null;

		// Returns null instead of throwing when not initialized or the queue is missing, so
		// callers must check the result.
		if (!_initialized || requestQueue == null) {
			return null;
		}

		PCLogger.d("LorlaToAndroidSDK",
				"[PicoHTTPClient.makeJSONRequestOnQueue]");

		url = url.trim();

		if (url.length() <= 0)
			return null;

		boolean makeEndpointUrl = !(url.toLowerCase().startsWith("http://") || url
				.toLowerCase().startsWith("https://"));

		String apiEndPoint = serverAPIPath();
		String destServerURL = makeEndpointUrl ? apiEndPoint + url : url;

		PCLogger.d("LorlaToAndroidSDK", "Dest url: " + destServerURL + " Method: " + String.valueOf(method));

		jsonObjRequest = new JsonObjectRequest(method, destServerURL,
				jsonRequest, responseListener, errorListener) {

			@Override
			public Map<String, String> getHeaders() {

				String url = getUrl();

				// if the url is the main API url, add the header for authorization
				boolean isMainAPIEndpoint = url.toLowerCase().contains(serverAPIPath().toLowerCase());

				HashMap<String, String> headers = new HashMap<String, String>();
				if (isMainAPIEndpoint) {

					headers.put(APP_ID_HEADER_FIELD, _appId);
					headers.put(API_KEY_HEADER_FIELD, _apiKey);

					// if user access token is not null, then put it in
					// the request header.
					if (_userAccessToken != null) {
						headers.put(ACCESS_TOKEN_HEADER_FIELD,
								_userAccessToken);
					}
				}

				// only header names are logged, the values hold credentials
				PCLogger.d("LorlaToAndroidSDK", "Headers: " + headers.keySet());

				return headers;
			}

			@Override
			protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

				// dispatch status code
				int statusCode = response.statusCode;
				// Dispatched before the parent parses the body, so listeners get the code even
				// when the body fails to parse.
				dispatchStatusCode(statusCode);

				// call parent implementation
				return super.parseNetworkResponse(response);
			}

			@Override
			protected VolleyError parseNetworkError(VolleyError volleyError) {

				// dispatch status code
				if(volleyError.networkResponse != null) {
					int statusCode = volleyError.networkResponse.statusCode;
					dispatchStatusCode(statusCode);
				}

				// call parent implementation
				return super.parseNetworkError(volleyError);
			}
		};

		requestQueue.add(jsonObjRequest);

		return jsonObjRequest;
	}

	/**
	 * Send http request with custom headers
	 * @param requestQueue destination queue
	 * @param method request method
	 * @param url request url
	 * @param customHeaders custom headers
	 * @param jsonRequest request body
	 * @param responseListener success callback
	 * @param errorListener failure callback
	 * @return new request
	 */
	public JsonObjectRequest makeJSONRequestOnQueue(final RequestQueue requestQueue,
									int method, String url, final HashMap<String, String> customHeaders, JSONObject jsonRequest,
									Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {

		JsonObjectRequest jsonObjRequest = null;

		if (!_initialized || requestQueue == null) {
			return null;
		}

		PCLogger.d("LorlaToAndroidSDK",
				"[PicoHTTPClient.makeJSONRequestOnQueue]");

		url = url.trim();

		if (url.length() <= 0)
			return null;

		boolean makeEndpointUrl = !(url.toLowerCase().startsWith("http://") || url
				.toLowerCase().startsWith("https://"));

		String apiEndPoint = serverAPIPath();
		String destServerURL = makeEndpointUrl ? apiEndPoint + url : url;

		PCLogger.d("LorlaToAndroidSDK", "Dest url: " + destServerURL + " Method: " + String.valueOf(method));

		jsonObjRequest = new JsonObjectRequest(method, destServerURL,
				jsonRequest, responseListener, errorListener) {

			@Override
			public Map<String, String> getHeaders() {

				String url = getUrl();

				// if the url is the main API url, add the header for authorization
				boolean isMainAPIEndpoint = url.toLowerCase().contains(serverAPIPath().toLowerCase());

				HashMap<String, String> headers = new HashMap<String, String>();
				if (isMainAPIEndpoint) {

					headers.put(APP_ID_HEADER_FIELD, _appId);
					headers.put(API_KEY_HEADER_FIELD, _apiKey);

					// if user access token is not null, then put it in
					// the request header.
					if (_userAccessToken != null) {
						headers.put(ACCESS_TOKEN_HEADER_FIELD,
								_userAccessToken);
					}
				}

				// Custom headers are applied after the credential headers, so a custom entry with
				// the same name overrides App-Id, Api-Key or User-Access-Token.
				if(customHeaders != null && customHeaders.size() > 0) {
					for(Map.Entry<String, String> kv : customHeaders.entrySet()) {
						headers.put(kv.getKey(), kv.getValue());
					}
				}

				// only header names are logged, the values hold credentials
				PCLogger.d("LorlaToAndroidSDK", "Headers: " + headers.keySet());

				return headers;
			}

			@Override
			protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

				// dispatch status code
				int statusCode = response.statusCode;
				dispatchStatusCode(statusCode);

				// call parent implementation
				return super.parseNetworkResponse(response);
			}

			@Override
			protected VolleyError parseNetworkError(VolleyError volleyError) {

				// dispatch status code
				if(volleyError.networkResponse != null) {
					int statusCode = volleyError.networkResponse.statusCode;
					dispatchStatusCode(statusCode);
				}

				// call parent implementation
				return super.parseNetworkError(volleyError);
			}
		};

		requestQueue.add(jsonObjRequest);

		return jsonObjRequest;
	}

	/**
	 * Send http request on given request queue
	 * 
	 * @param queueKey queue key
	 * @param method request method
	 * @param url request url
	 * @param jsonRequest request body
	 * @param responseListener success callback
	 * @param errorListener failure callback
	 * @return new request
	 */
	public JsonObjectRequest makeJSONRequestOnQueue(String queueKey, int method,
			String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> responseListener,
			Response.ErrorListener errorListener) {

		JsonObjectRequest jsonRequests = null;
		if (_initialized) {
			RequestQueue requestQueue = null;
			// 7 is the PATCH method, which goes on the patch queue
			if (method != 7) {
				requestQueue = getRequestQueue(queueKey);
				if (requestQueue == null) {
					// An unknown key gets a new queue with the default stack, which stays in
					// queueMap until removeRequestQueue.
					requestQueue = createRequestQueue(queueKey);
				}
			} else {
				requestQueue = getRequestQueue(PATCH_QUEUE_KEY);
			}
			jsonRequests = makeJSONRequestOnQueue(requestQueue, method, url,
					jsonRequest, responseListener, errorListener);
		}
		return jsonRequests;
	}

	/**
	 * Send http request with custom headers
	 * @param queueKey queue key
	 * @param method request method
	 * @param url request url
	 * @param jsonRequest request body
	 * @param responseListener sucess callback
	 * @param errorListener failure callback
	 * @return new request
	 */
	public JsonObjectRequest makeJSONRequestOnQueue(String queueKey, int method,
	                                                   String url, HashMap<String, String> customHeaders, JSONObject jsonRequest,
	                                                   Response.Listener<JSONObject> responseListener,
	                                                   Response.ErrorListener errorListener) {

		JsonObjectRequest jsonRequests = null;
		if (_initialized) {
			RequestQueue requestQueue = null;
			// 7 is the PATCH method, which goes on the patch queue
			if (method != 7) {
				requestQueue = getRequestQueue(queueKey);
				if (requestQueue == null) {
					requestQueue = createRequestQueue(queueKey);
				}
			} else {
				requestQueue = getRequestQueue(PATCH_QUEUE_KEY);
			}
			jsonRequests = makeJSONRequestOnQueue(requestQueue, method, url, customHeaders,
					jsonRequest, responseListener, errorListener);
		}
		return jsonRequests;
	}

	/**
	 * create a request queue with default Http Stack
	 * @param queueKey queue key
	 * @return queue created
	 */
	public RequestQueue createRequestQueue(String queueKey) {

		RequestQueue requestQueue = null;
		if (queueMap != null) {
			if (queueMap.containsKey(queueKey)) {
				requestQueue = getRequestQueue(queueKey);
			} else {
				requestQueue = Volley.newRequestQueue(currentContext(), null);
				queueMap.put(queueKey, requestQueue);
			}
		}
		return requestQueue;
	}

	/**
	 * The PATCH queue uses its own stack, which adds credentials to every request whatever its
	 * URL. The user agent is "packageName/versionCode", or "volley/0" if the lookup throws.
	 */
	private void createPatchRequestQueue() {
		if (getRequestQueue(PATCH_QUEUE_KEY) == null) {
			// The user is captured once, when the queue is built. Its access token is read again
			// on every request.
			final PicoUser user = PicoUser.currentUser();

			String str = "volley/0";
			try {
				String packageName = PicoManager.getInstance().currentContext().getPackageName();
				PackageInfo pInfo = PicoManager.getInstance().currentContext().getPackageManager().getPackageInfo(packageName, 0);
				str = packageName + "/" + pInfo.versionCode;
				PCLogger.d("LorlaToAndroidSDK", "user agent: " + str);
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			createRequestQueue(PATCH_QUEUE_KEY, new HttpClientStack(
					AndroidHttpClient.newInstance(str)) {
				@Override
				public HttpResponse performRequest(Request<?> request,
												   Map<String, String> additionalHeaders) throws IOException, AuthFailureError {

					// The app ID and API key are read at send time, so they reflect the values
					// stored by initialize.
					additionalHeaders.put(APP_ID_HEADER_FIELD, appId());
					additionalHeaders.put(API_KEY_HEADER_FIELD, apiKey());

					// if user access token is not null, then put it in the
					// request header.
					if (user.getAccessToken() != null) {
						additionalHeaders.put(ACCESS_TOKEN_HEADER_FIELD,
								user.getAccessToken());
					}
					return super.performRequest(request, additionalHeaders);
				}
			});
		}
	}

	/**
	 * create a request queue with given Http Stack
	 * @param queueKey queue key
	 * @param stack http stack
	 * @return request queue
	 */
	public RequestQueue createRequestQueue(String queueKey, HttpStack stack) {

		RequestQueue requestQueue = null;
		if (queueMap != null) {
			if (queueMap.containsKey(queueKey)) {
				requestQueue = getRequestQueue(queueKey);
			} else {
				requestQueue = Volley.newRequestQueue(currentContext(), stack);
				queueMap.put(queueKey, requestQueue);
			}
		}
		return requestQueue;
	}

	/**
	 * get request queue with queue key
	 */
	public RequestQueue getRequestQueue(String queueKey) {

		RequestQueue requests = null;
		if (queueMap != null) {
			requests = queueMap.get(queueKey);
		}
		return requests;
	}

	/**
	 * get default request queue
	 * @return default request queue
	 */
	public RequestQueue getDefaultRequestQueue() {
		return queueMap != null ? getRequestQueue(DEFAULT_QUEUE_KEY) : null;
	}

	/**
	 * The queue is stopped and its map entry dropped. Removing the default key makes makeJSONRequest return null
	 * from then on, because initialize will not recreate it.
	 */
	public boolean removeRequestQueue(String queueKey) {
		boolean deleted = false;

		if (queueMap != null && queueMap.containsKey(queueKey)) {
			RequestQueue requestQueue = queueMap.remove(queueKey);
			if (requestQueue != null) {
				requestQueue.stop();
			}
			deleted = true;
		}

		return deleted;
	}

	/**
	 * Does nothing for an unknown key.
	 */
	public void clearRequestQueueCache(String queueKey) {

		RequestQueue requestQueue = getRequestQueue(queueKey);
		if (requestQueue != null) {
			requestQueue.getCache().clear();
		}
	}

	public String baseURL() {
		return _baseURL;
	}

	public String serverAPIPath() {
		return _baseURL + "v1/android/";
	}

	public Boolean initialized() {
		return _initialized;
	}

	public Context currentContext() {
		return PicoManager.getInstance().currentContext();
	}

	public String appId() {
		return _appId;
	}

	public String apiKey() {
		return _apiKey;
	}
	
	/**
	 * Affects only requests on default-stack queues. The PATCH queue takes its token from PicoUser
	 * instead.
	 */
	public void setUserAccessToken(String userAccessToken) {
		_userAccessToken = userAccessToken;
	}

	public String getUserAccessToken() {
		return _userAccessToken;
	}

	/**
	 * get queue count
	 * @return queue count
	 */
	public int numberOfQueues() {
		return queueMap != null ? queueMap.size() : 0;
	}

	/**
	 * add a listener for status code callback
	 * @param listener status code listener
	 */
	public void addStatusCodeListener(StatusCodeListener listener) {

		// Null and duplicate listeners are ignored, so each listener is called at most once per
		// status code.
		if(listener != null &&
				!statusCodeListeners.contains(listener)) {
			statusCodeListeners.add(listener);
		}
	}

	/**
	 * remove a listener from callback list
	 * @param listener callback listener
	 */
	public void removeStatusCodeListener(StatusCodeListener listener) {

		if(listener != null &&
				statusCodeListeners.contains(listener)) {
			statusCodeListeners.remove(listener);
		}
	}

	/**
	 * check if a listener is in callback list
	 * @param listener status code listener
	 * @return exists
	 */
	public boolean hasStatusCodeListener(StatusCodeListener listener) {

		return listener != null && statusCodeListeners.contains(listener);
	}

	/**
	 * notify all callbacks and pass status code
	 * @param statusCode response status code
	 */
	final void dispatchStatusCode(int statusCode) {

		// Listeners are called in the order they were added, on whatever thread parsed the
		// response.
		for(StatusCodeListener listener : statusCodeListeners) {
			listener.onStatusCode(statusCode, isMaintenanceModeCode(statusCode));
		}
	}
}
