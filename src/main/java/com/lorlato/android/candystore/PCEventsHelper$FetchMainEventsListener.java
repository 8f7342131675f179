package com.lorlato.android.candystore;

import com.lorlato.android.data.PCEventSearchResult;

/**
 * Gets one callback per fetch with a non-null listener: either a parsed result or onFail.
 */
public interface PCEventsHelper$FetchMainEventsListener {
	void onSuccess(PCEventSearchResult searchResult);
	void onFail();
}
