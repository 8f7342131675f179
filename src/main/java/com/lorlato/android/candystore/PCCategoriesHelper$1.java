package com.lorlato.android.candystore;

import com.android.volley.p;
import com.lorlato.android.data.PCCategoriesSearchResult;
import com.lorlato.android.data.PCCategoriesSearchResult$SortType;

import org.json.JSONObject;

class PCCategoriesHelper$1 implements p<JSONObject> {
	final PCCategoriesHelper helper;
	final PCCategoriesSearchResult$SortType sortType;
	final PCCategoriesHelper$FetchAllCategoriesListener listener;
	
	PCCategoriesHelper$1(final PCCategoriesHelper helper, 
			final PCCategoriesSearchResult$SortType sortType, 
			final PCCategoriesHelper$FetchAllCategoriesListener listener) {
		this.helper 	= helper;
		this.sortType = sortType;
		this.listener = listener;
	}
	
	/**
	 * Parses and sorts the body with the sort type captured at request time. onSuccess is called
	 * even when the parsed result is null.
	 */
	@Override
	public void onResponse(JSONObject json) {
		PCCategoriesSearchResult searchResult = helper.getSearchResultFromJSONObject(json, sortType);
		listener.onSuccess(searchResult);
	}
}
