/*
 * Popular section of the store front: it reuses the featured section's grid and loading flow but
 * fetches popular contents from the server, titles the section with its own string, and opens the
 * search result screen in popular mode.
 */
package com.lorlato.android.ui.candystore;

import com.lorlato.android.candystore.PCContentHelper;
import com.lorlato.android.data.PCContentSearchResult;
import com.lorlato.android.ui.R;

public class PCStoreFrontPopularFragment extends PCStoreFrontFeaturedFragment {

    @Override
    protected void reloadFromServer() {
        setReloading(true);
        purchasedContentIds = getAllPurchasedContentIds();
        // Requests page 1 with 12 items; success and failure both refresh the grid and report the
        // outcome, so listeners hear back either way, but only success marks the first load as
        // done.
        contentHelper.fetchPopularContents(new PCContentHelper.FetchPopularContentsListener() {
            @Override
            public void onSuccess(PCContentSearchResult result, int page, int size) {
                firstContentLoadDone = true;
                searchResult = result;
                updateGridAdapter();
                dispatchContentsLoaded(true);
            }

            @Override
            public void onFail(int page, int size) {
                searchResult = null;
                updateGridAdapter();
                dispatchContentsLoaded(false);
            }
        }, 1, 12);
    }

    @Override
    protected String getSectionTitle() {
        return getString(R.string.section_title_fragment_popular);
    }

    @Override
    protected void launchSearchResultView() {
        CandyStoreLauncher.getInstance().launchSearchResultViewForSearchType(getActivity(), PCStickerSearchResultActivity.SearchTypes.POPULAR);
    }

}
