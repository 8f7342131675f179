package com.lorlato.android.candystore;

import com.android.volley.p;
import com.lorlato.android.data.PCEventSearchResult;
import com.lorlato.android.data.PCModelObjectParser;

import java.io.IOException;

import org.json.JSONObject;

class PCEventsHelper$1 implements p<JSONObject> {
	final PCEventsHelper helper;
	final boolean storeOnly;
	final PCEventsHelper$FetchMainEventsListener listener;

	PCEventsHelper$1(final PCEventsHelper helper, 
			final boolean storeOnly, 
			final PCEventsHelper$FetchMainEventsListener listener) {
		this.helper		 = helper;
		this.storeOnly = storeOnly;
		this.listener  = listener;
	}
	
	/**
	 * Tags the parsed result with the scope that was requested, then hands it over. A parse
	 * IOException becomes onFail rather than a null result.
	 */
	@Override
	public void onResponse(JSONObject json) {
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
