package com.lorlato.android.candystore;

import com.android.volley.VolleyError;
import com.android.volley.o;
import com.lorlato.android.utils.PCLogger;

class PCCategoriesHelper$2 implements o {
	final PCCategoriesHelper helper;
	final PCCategoriesHelper$FetchAllCategoriesListener listener;
	
	PCCategoriesHelper$2(final PCCategoriesHelper helper, 
			final PCCategoriesHelper$FetchAllCategoriesListener listener) {
		this.helper 	= helper;
		this.listener = listener;
	}
	
	/**
	 * Any request error is only logged at debug level and reported as onFail. The error itself is
	 * not passed on.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		PCLogger.d("LorlaToAndroidSDK", String.valueOf(error));
		listener.onFail();
	}
}
