/*
 * Shows up to MAX_ITEMS store contents in a grid and reloads them when the parent store front
 * asks. reload either keeps what is already shown, refills the grid from the cached searchResult,
 * or calls reloadFromServer. The reloadFromServer callbacks store the result, refill the grid
 * through updateGridAdapter and report through dispatchContentsLoaded. Before each fetch the ids
 * of the user's purchased contents are collected so GridAdapter can mark matching thumbnails as
 * purchased. Subclasses change the fetch, the section title and the More target by overriding
 * reloadFromServer, getSectionTitle and launchSearchResultView.
 */
package com.lorlato.android.ui.candystore;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.lorlato.android.candybox.CandyBox;
import com.lorlato.android.candybox.CandyBoxContent;
import com.lorlato.android.candystore.PCContentHelper;
import com.lorlato.android.data.PCContent;
import com.lorlato.android.data.PCContentSearchResult;
import com.lorlato.android.ui.R;
import com.lorlato.android.utils.ImageSize;

import java.util.ArrayList;
import java.util.List;

public class PCStoreFrontFeaturedFragment extends PCStoreFrontBaseFragment {
    /**
     * Passed to the content fetch together with 1, so a subclass that overrides reloadFromServer
     * uses the same size.
     */
    protected final int MAX_ITEMS = 12;

    PCStickerThumbnail.TapListener stickerTapListener;
    protected PCContentSearchResult searchResult;
    protected PCContentHelper contentHelper = new PCContentHelper();
    protected boolean firstContentLoadDone = false;
    protected GridView gridView;
    protected TextView titleView;
    protected Button moreButton;
    protected GridAdapter gridAdapter;
    /**
     * Filled just before each server fetch and read by GridAdapter.getView, so it is set whenever
     * searchResult is non-null.
     */
    protected List<String> purchasedContentIds;

    public PCStoreFrontFeaturedFragment() {
        // The sku and price arguments are ignored; the content comes from the tapped thumbnail's
        // sticker.
        stickerTapListener = new PCStickerThumbnail.TapListener() {
            @Override
            public void onTapped(PCStickerThumbnail thumbnail, String sku, String price) {
                PCContent content = thumbnail.getSticker().getContent();
                CandyStoreLauncher.getInstance().launchStickerPurchaseView(getActivity(), content);
            }
        };
    }

    @Override
    protected int getLayoutResourceID() {
        return R.layout.fragment_pc_storefront_featured;
    }

    @Override
    protected void setupComponents() {
        // super marks the fragment initialized before the views are looked up. rootView is already
        // set by onCreateView at this point.
        super.setupComponents();
        gridView= (GridView) rootView.findViewById(R.id.grid);
        gridAdapter = new GridAdapter(getActivity());
        gridView.setAdapter(gridAdapter);
        // The title view is optional in the layout, but the More button below is used without a
        // null check.
        if(rootView.findViewById(R.id.pc_featured_fragment_title) != null) {
            // This fragment is shared with the "Most purchased" section, so we need to set the
            // Title according to the derived class.
            titleView = (TextView) rootView.findViewById(R.id.pc_featured_fragment_title);
            titleView.setText(getSectionTitle());
        }

        moreButton = (Button) rootView.findViewById(R.id.button_pc_featured_stickers_more);
        moreButton.setOnClickListener(onMoreButtonClickListener);
    }

    @Override
    public void reload(boolean forceReload) {
        // Before reloading, we check if we're already in the middle of a loading, in which case,
        // we don't do anything (assume the loading fragment will take care).
        if (!isReloading()) {
            if (forceReload) {
                // Clearing the cache here makes the searchResult == null branch below always fetch
                // from the server.
                searchResult = null;
            } else {
                // Before forcing a refresh, we check if there was already an initial load in the
                // past, in which case, we'll use those existing contents.
                if (initialContentLoaded()) {
                    // Returns without calling dispatchContentsLoaded, so the listener gets no
                    // contents-loaded event for this call.
                    return;
                }
            }
            if (searchResult == null) {
                // The caller of this fragment decided that we need to refresh contents.
                Log.d("LorlaToAndroidSDK", "[" + this + "] ** Reloading contents... **");
                reloadFromServer();
            } else {
                // Cached path: a previous fetch succeeded but the grid shows no children, so it is
                // refilled without a request.
                updateGridAdapter();
                dispatchContentsLoaded(true);
            }
        } else {
            Log.w("LorlaToAndroidSDK", "[" + this + "] Fragment still reloading!");
        }
    }

    protected void reloadFromServer() {
        // Base class only loads Featured contents.
        setReloading(true);
        // Before loading, we get the ids for all the content items that the user has already
        // purchased. So before rendering we can mark those items as already purchased.
        purchasedContentIds = getAllPurchasedContentIds();
        contentHelper.fetchFeaturedContents(new PCContentHelper.FetchFeaturedContentsListener() {
            @Override
            public void onSuccess(PCContentSearchResult result, int numRetries, int page) {
                // Set only on success, so after a failure initialContentLoaded stays false and the
                // next non-forced reload fetches again.
                firstContentLoadDone = true;
                searchResult = result;
                updateGridAdapter();
                dispatchContentsLoaded(true);
            }

            @Override
            public void onFail(int httpStatusCode, int errorCode) {
                // Dropping the result empties the grid through updateGridAdapter and forces a
                // fetch on the next reload.
                searchResult = null;
                updateGridAdapter();
                dispatchContentsLoaded(false);
            }
        }, 1, MAX_ITEMS);
    }

    protected void updateGridAdapter() {
        // Clearing first keeps repeated calls from adding the same items twice; on a null or empty
        // result the grid is left empty.
        gridAdapter.clear();
        if (searchResult == null || searchResult.getContents().size() <= 0) {
            Log.w("LorlaToAndroidSDK", this + " Empty search results!");
            return;
        }
        for (int i = 0; i < searchResult.getContents().size(); i++) {
            PCContent pcContent = searchResult.getContents().get(i);
            gridAdapter.add(pcContent);
        }
    }

    protected List<String> getAllPurchasedContentIds() {
        // Get list of ids for all content items purchased by the user.
        List<? extends CandyBoxContent> purchasedContent =
                CandyBox.getInstance().getCandyBoxService().fetchPurchasedContentForCurrentUser();
        List<String> purchasedContentIds = new ArrayList<String>();
        if (purchasedContent != null) {
            for (CandyBoxContent content : purchasedContent) {
                purchasedContentIds.add(content.getContentId());
            }
        }
        return purchasedContentIds;
    }

    protected boolean initialContentLoaded() {
        // Counts the views the grid has laid out, not the adapter items. Example: a successful
        // load with zero results gives false, and reload then takes the cached path and dispatches
        // true without fetching.
        return firstContentLoadDone && gridView.getChildCount() > 0;
    }

    protected String getSectionTitle() {
        return getString(R.string.section_title_fragment_featured);
    }

    View.OnClickListener onMoreButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            launchSearchResultView();
        }
    };

    protected void launchSearchResultView() {
        // Overridden by subclasses so the shared More button opens their own result type.
        CandyStoreLauncher.getInstance().launchSearchResultViewForSearchType(getActivity(),
                PCStickerSearchResultActivity.SearchTypes.FEATURED);
    }

    class ViewHolder {
        public PCContent content;
    }

    /**
     * Backed by a mutable empty list so clear and add in updateGridAdapter can change its
     * contents.
     */
    class GridAdapter extends ArrayAdapter<PCContent> {
        private final Context context;

        public GridAdapter(Context context) {
            super(context, R.layout.layout_pc_sticker_thumbnail, new ArrayList<PCContent>());
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new thumbnail is built on every call; convertView is returned only when position
            // is out of range or creation throws.
            View rowView = convertView;
            if (position < getCount()) {
                PCContent content = getItem(position);
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                try {
                    rowView = PCStickerThumbnail.createNewThumbnail(context, parent, content);
                    ViewHolder viewHolder = new ViewHolder();
                    rowView.setTag(viewHolder);
                    PCStickerThumbnail thumbnail = (PCStickerThumbnail) rowView;
                    thumbnail.setOnTapListener(stickerTapListener);
                    thumbnail.loadImageFromServer(ImageSize.SMALL, null);
                    // The purchased flag compares this content's id with the ids collected before
                    // the fetch.
                    if (purchasedContentIds.contains(content.getContent_id())) {
                        // User already purchased this sticker:
                        thumbnail.displayAsPurchased();
                    }
                    viewHolder.content = content;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            return rowView;
        }
    }
}
