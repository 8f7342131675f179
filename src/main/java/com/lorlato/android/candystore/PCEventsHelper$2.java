package com.lorlato.android.candystore;

import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.o;

class PCEventsHelper$2 implements o {
	final PCEventsHelper helper;
	final PCEventsHelper$FetchMainEventsListener listener;
	
	PCEventsHelper$2(final PCEventsHelper helper, 
			final PCEventsHelper$FetchMainEventsListener listener) {
			this.helper   = helper;
			this.listener = listener;
	}
	
	/**
	 * Request errors are logged at error level and reported to the listener only as onFail.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		Log.e("LorlaToAndroidSDK", String.valueOf(error));
		listener.onFail();
	}
}
