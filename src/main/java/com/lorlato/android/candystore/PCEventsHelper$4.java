package com.lorlato.android.candystore;

import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.o;

class PCEventsHelper$4 implements o {
	final PCEventsHelper helper;
	final PCEventsHelper$FetchMiniEventsListener listener;
	
	PCEventsHelper$4(final PCEventsHelper helper, 
			final PCEventsHelper$FetchMiniEventsListener listener) {
		this.helper 	= helper;
		this.listener = listener;
	}
	
	/**
	 * Logs the error and reports onFail. No error details reach the listener.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
	  Log.e("LorlaToAndroidSDK", String.valueOf(error));
		listener.onFail();
	}
}
