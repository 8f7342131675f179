package com.lorlato.android.candystore;

import com.lorlato.android.data.PCCategoriesSearchResult;

/**
 * Each fetch with a non-null listener ends in one of these. onSuccess may receive null.
 */
public interface PCCategoriesHelper$FetchAllCategoriesListener {
		void onSuccess(PCCategoriesSearchResult searchResult);
		void onFail();
}
