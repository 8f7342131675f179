/*
 * Reuses the featured grid fragment for the most purchased contents; only the server request, the
 * section title and the More target differ, while caching, purchased marking and reload decisions
 * stay in the parent.
 */
package com.lorlato.android.ui.candystore;

import com.lorlato.android.candystore.PCContentHelper;
import com.lorlato.android.data.PCContentSearchResult;
import com.lorlato.android.ui.R;

public class PCStoreFrontMostPurchasedFragment extends PCStoreFrontFeaturedFragment {
    @Override
    protected void reloadFromServer() {
        setReloading(true);
        purchasedContentIds = getAllPurchasedContentIds();
        contentHelper.fetchMostPurchasedContents(new PCContentHelper.FetchMostPurchasedContentsListener() {
            @Override
            public void onSuccess(PCContentSearchResult result, int numRetries, int page) {
                firstContentLoadDone = true;
                searchResult = result;
                updateGridAdapter();
                dispatchContentsLoaded(true);
            }

            @Override
            public void onFail(int httpStatusCode, int errorCode) {
                searchResult = null;
                updateGridAdapter();
                dispatchContentsLoaded(false);
            }
        }, 1, MAX_ITEMS);
    }

    @Override
    protected String getSectionTitle() {
        return getString(R.string.section_title_fragment_most_purchased);
    }

    @Override
    protected void launchSearchResultView() {
        CandyStoreLauncher.getInstance().launchSearchResultViewForSearchType(getActivity(),
                PCStickerSearchResultActivity.SearchTypes.MOST_PURCHASED);
    }
}
