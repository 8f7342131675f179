package com.lorlato.android.candystore;

import com.android.volley.p;
import com.lorlato.android.data.PCEventSearchResult;
import com.lorlato.android.data.PCModelObjectParser;
import com.lorlato.android.utils.PCLogger;

import java.io.IOException;

import org.json.JSONObject;

class PCEventsHelper$3 implements p<JSONObject> {
	final PCEventsHelper helper;
	final boolean storeOnly;
  final PCEventsHelper$FetchMiniEventsListener listener;
  
  PCEventsHelper$3(final PCEventsHelper helper, 
  		final boolean storeOnly, 
  		final PCEventsHelper$FetchMiniEventsListener listener) {
    this.helper 		= helper;
    this.storeOnly 	= storeOnly;
    this.listener		= listener;
  }
  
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
      if (storeOnly)
        searchResult.setScope("PCEventSearchResult.SCOPE_STORE");
      else
        searchResult.setScope("PCEventSearchResult.SCOPE_ALL");
      listener.onSuccess(searchResult);
    } catch (IOException e) {
      e.printStackTrace();
      listener.onFail();
    }
  }

}
