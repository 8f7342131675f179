/*
 * Runs two store requests side by side, one for the newest stickers and one for the newest sticker
 * packs, and shows each result in its own horizontal scroll view. reload reuses any cached result,
 * fetches the missing ones, and uses the two done flags so that only the callback that finishes
 * last calls dispatchContentsLoaded. The reloading flag is set before fetching and cleared by that
 * dispatch, so further reload calls are ignored until both requests have answered. Taps on a
 * thumbnail are routed by scroll view to a lookup in the matching cached result, which opens a
 * purchase view for the content or pack that was found.
 */
package com.lorlato.android.ui.candystore;

import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.lorlato.android.candystore.PCContentHelper;
import com.lorlato.android.data.PCContent;
import com.lorlato.android.data.PCContentGroup;
import com.lorlato.android.data.PCContentSearchResult;
import com.lorlato.android.ui.R;

/**
 * Store front home fragment that displays the newest stickers and the newest sticker packs in
 * horizontal scroll views.
 */
public class PCStoreFrontHomeFragment extends PCStoreFrontBaseFragment {
    private PCStoreFrontStickerDialogFragment stickerDialogFragment;
    private PCContentHelper contentHelper = new PCContentHelper();

    Button moreNewestStickersButton;
    Button moreNewestStickerPacksButton;
    PCStickerHorizontalScrollView newestStickersScrollView;
    PCStickerHorizontalScrollView newestStickerPacksScrollView;
    /**
     * Cached results. They are kept across reloads until a forced reload clears them, and a failed
     * fetch leaves them unchanged.
     */
    PCContentSearchResult stickersSearchResult;
    PCContentSearchResult stickerPacksSearchResult;
    /**
     * Set to false when the matching fetch starts and to true when it succeeds or fails; they are
     * not reset on cached paths, so their values from an earlier load still count.
     */
    boolean newestStickersDone;
    boolean newestStickerPacksDone;

    @Override
    protected int getLayoutResourceID() {
        return R.layout.fragment_pc_storefront_home;
    }

    @Override
    protected void setupComponents() {
        // Calls super so the fragment is marked initialized before the buttons and scroll views
        // are wired.
        super.setupComponents();
        moreNewestStickersButton = (Button) rootView.findViewById(R.id.button_pc_storefront_newest_more);
        moreNewestStickersButton.setOnClickListener(moreButtonOnClickListener);
        moreNewestStickerPacksButton = (Button) rootView.findViewById(R.id.button_pc_storefront_newest_packs_more);
        moreNewestStickerPacksButton.setOnClickListener(moreButtonOnClickListener);
        newestStickersScrollView = (PCStickerHorizontalScrollView) rootView.findViewById(R.id.newest_stickers_scrollview);
        newestStickersScrollView.setListener(scrollViewListener);
        newestStickerPacksScrollView = (PCStickerHorizontalScrollView) rootView.findViewById(R.id.newest_sticker_packs_scrollview);
        newestStickerPacksScrollView.setListener(scrollViewListener);
    }

    @Override
    public void reload(boolean forceReload) {
        // Before reloading, we check if we're already in the middle of a loading, in which case,
        // we don't do anything (assume the loading fragment will take care).
        if (!reloading) {
            if (forceReload) {
                stickersSearchResult = null;
                stickerPacksSearchResult = null;
            }
            if (stickersSearchResult == null) {
                // The caller of this fragment decided that we need to refresh contents.
                Log.d("LorlaToAndroidSDK", "[PCStoreFrontHomeFragment] Reloading newest stickers...");
                setReloading(true);
                // Resetting this flag stops the sticker-pack callbacks, or the cached pack branch,
                // from dispatching before the sticker fetch answers.
                newestStickersDone = false;
                // The two fetches run concurrently. Whichever callback finishes last dispatches,
                // and noError is true only when both results are present.
                contentHelper.fetchNewestContents(new PCContentHelper.FetchNewestContentsListener() {
                    @Override
                    public void onSuccess(PCContentSearchResult result, int numRetries, int page) {
                        stickersSearchResult = result;
                        // The result is stored before it is shown, so the pack callback sees it
                        // when computing noError.
                        newestStickersScrollView.loadStickers(result.getContents());
                        newestStickersDone = true;
                        if (newestStickersDone && newestStickerPacksDone) {
                            // Example: the stickers succeed after the packs failed;
                            // stickerPacksSearchResult is still null, so false is dispatched.
                            dispatchContentsLoaded(stickerPacksSearchResult != null);
                        }
                    }

                    @Override
                    public void onFail(int httpStatusCode, int errorCode) {
                        // stickersSearchResult is left as it was, so a sticker list cached before
                        // a forced reload would still count as present; after a forced reload it
                        // is null.
                        newestStickersDone = true;
                        if (newestStickersDone && newestStickerPacksDone) {
                            dispatchContentsLoaded(false);
                        }
                    }
                });
            } else {
                // Cached stickers are shown without a request. Contents-loaded is left to the
                // sticker packs section below.
                newestStickersScrollView.loadStickers(stickersSearchResult.getContents());
            }

            if (stickerPacksSearchResult == null) {
                Log.d("LorlaToAndroidSDK", "[PCStoreFrontHomeFragment] Reloading newest sticker packs...");
                // Marks the fragment busy even when only the packs are fetched, so an overlapping
                // reload is ignored.
                reloading = true;
                newestStickerPacksDone = false;
                contentHelper.fetchNewestContentGroups(new PCContentHelper.FetchNewestContentGroupsListener() {
                    @Override
                    public void onSuccess(PCContentSearchResult result, int numRetries, int page) {
                        stickerPacksSearchResult = result;
                        newestStickerPacksScrollView.loadStickerPacks(result.getContentGroups());
                        newestStickerPacksDone = true;
                        if (newestStickersDone && newestStickerPacksDone) {
                            // noError is true only when the sticker result is also present,
                            // whether it was fetched or cached.
                            dispatchContentsLoaded(stickersSearchResult != null);
                        }
                    }

                    @Override
                    public void onFail(int httpStatusCode, int errorCode) {
                        newestStickerPacksDone = true;
                        if (newestStickersDone && newestStickerPacksDone) {
                            dispatchContentsLoaded(false);
                        }
                    }
                }, 1, 10, PCContentHelper.FilterOption.ALL);

            } else {
                newestStickerPacksScrollView.loadStickerPacks(stickerPacksSearchResult.getContentGroups());
                // Both cached: with both flags true from an earlier load this dispatches true
                // without a request. If the stickers are being fetched, their flag is false here
                // and their callback dispatches instead.
                if (newestStickersDone && newestStickerPacksDone) {
                    dispatchContentsLoaded(true);
                }
            }
        }
    }

    /**
     * Shared by both More buttons and told apart by which view was clicked; any other view is
     * ignored.
     */
    View.OnClickListener moreButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == moreNewestStickersButton) {
                CandyStoreLauncher.getInstance().launchSearchResultViewForSearchType(getActivity(),
                        PCStickerSearchResultActivity.SearchTypes.NEWEST_STICKERS);
            } else if (view == moreNewestStickerPacksButton) {
                CandyStoreLauncher.getInstance().launchSearchResultViewForSearchType(getActivity(),
                        PCStickerSearchResultActivity.SearchTypes.NEWEST_STICKER_PACKS);
            }
        }
    };

    /**
     * The given id is matched against each cached sticker's content id, taking the first match. No
     * cached result, no match, or a fragment that is not attached opens nothing.
     */
    final void showStickerPurchaseView(String packageId) {
        if (stickersSearchResult == null || stickersSearchResult.getContents().size() <= 0) {
            return;
        }
        PCContent targetContent = null;
        for(int i = 0; i < stickersSearchResult.getContents().size(); i++) {
            if (stickersSearchResult.getContents().get(i).getContent_id().equals(packageId)) {
                targetContent = stickersSearchResult.getContents().get(i);
                break;
            }
        }

        if (getActivity() != null && targetContent != null) {
            CandyStoreLauncher.getInstance().launchStickerPurchaseView(getActivity(), targetContent);
        }
    }

    /**
     * Same lookup as showStickerPurchaseView, but over the cached pack result's content group ids.
     */
    final void showStickerPackPurchaseView(String packId) {
        if (stickerPacksSearchResult == null || stickerPacksSearchResult.getContentGroups().size() <= 0) {
            return;
        }
        PCContentGroup targetContentGroup = null;
        for(int i = 0; i < stickerPacksSearchResult.getContentGroups().size(); i++) {
            if (stickerPacksSearchResult.getContentGroups().get(i).getContent_group_id().equals(packId)) {
                targetContentGroup = stickerPacksSearchResult.getContentGroups().get(i);
                break;
            }
        }

        if (getActivity() != null && targetContentGroup != null) {
            CandyStoreLauncher.getInstance().launchStickerPackPurchaseView(getActivity(), targetContentGroup);
        }
    }

    /**
     * Shared by both scroll views; onStickerLoaded needs no action here.
     */
    PCStickerHorizontalScrollView.StickerHorizontalScrollViewListener
            scrollViewListener = new PCStickerHorizontalScrollView.StickerHorizontalScrollViewListener() {
        @Override
        public void onStickerLoaded(PCStickerHorizontalScrollView scrollView,
                                    PCStickerThumbnail thumbnail, boolean noError) {
        }

        @Override
        public void onStickerTapped(PCStickerHorizontalScrollView scrollView,
                                    PCStickerThumbnail thumbnail, String sku, String price) {
            // The tapped thumbnail's sku is used as the content id or pack id for the lookup in
            // the cached results.
            if (scrollView == newestStickersScrollView) {
                showStickerPurchaseView(sku);
            } else if (scrollView == newestStickerPacksScrollView) {
                showStickerPackPurchaseView(sku);
            }
        }
    };

}
