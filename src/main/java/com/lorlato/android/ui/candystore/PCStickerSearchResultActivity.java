/*
 * Runs one sticker search through a PCStickerSearchCursorLoader with loader id 0 and shows the
 * results in an AsyncGridView, whose adapter reads straight from that loader. The search type from
 * the intent picks the loader type by enum position, and for most types it also picks the title.
 * Scrolling to the end asks the loader for its next page, and onLoadFinished refreshes the grid
 * and the empty view. A purchase reported back with the refresh flag rebuilds the grid with a new
 * item loader.
 */
package com.lorlato.android.ui.candystore;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.lorlato.android.data.IPCData;
import com.lorlato.android.data.PCContentGroup;
import com.lorlato.android.ui.R;

import org.lucasr.smoothie.AsyncGridView;
import org.lucasr.smoothie.ItemManager;

import java.util.ArrayList;

/**
 * A grid of the stickers or packs one search finds, fetched page by page as the grid is scrolled
 * to its end. A tap opens the purchase screen of the sticker or pack.
 */
public class PCStickerSearchResultActivity extends ActionBarActivity implements LoaderManager.LoaderCallbacks<ArrayList<IPCData>> {

    /**
     * In the order of PCStickerSearchCursorLoader.CursorLoaderType, which runs each search.
     */
    public enum SearchTypes {
        NEWEST_STICKERS,
        NEWEST_STICKER_PACKS,
        FEATURED,
        POPULAR,
        MOST_PURCHASED,
        CATEGORY,
        KEYWORDS,
        RELATED_STICKERS,
        RELATED_STICKER_PACKS
    }

    /**
     * CATEGORY uses SEARCH_CATEGORY_KEY for the search and SEARCH_CATEGORY_NAME_KEY for the title;
     * KEYWORDS uses the keyword list for both.
     */
    public static final String SEARCH_TYPE_KEY = "stickerSearchTypeKey";
    public static final String SEARCH_CATEGORY_KEY = "stickerSearchCategoryKey";
    public static final String SEARCH_CATEGORY_NAME_KEY = "stickerSearchCategoryNameKey";
    public static final String SEARCH_KEYWORDS_KEY = "stickerSearchKeywordsKey";

    private SearchTypes searchType;
    PCStickerSearchCursorLoader cursorLoader;
    private PCStickerSearchAdapter adapter;
    private AsyncGridView gridView;
    private View progressBar;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_sticker_search_result);
        // The search type must be in the intent, because its position is used for the title and
        // for the loader type.
        searchType = (SearchTypes) getIntent().getSerializableExtra(SEARCH_TYPE_KEY);
        ArrayList<String> keywords = getIntent().getStringArrayListExtra(SEARCH_KEYWORDS_KEY);
        if (searchType == SearchTypes.CATEGORY) {
            setTitle(getIntent().getStringExtra(SEARCH_CATEGORY_NAME_KEY));
        } else if (searchType == SearchTypes.KEYWORDS) {
            // The keywords form the title, so [cat, dog] gives "cat, dog".
            setTitle(TextUtils.join(", ", keywords));
        } else {
            // Other types index the title array by position: FEATURED, at position 2, takes the
            // third title. The array must therefore follow the enum order.
            setTitle(getResources().getStringArray(R.array.pc_sticker_search_titles)[searchType.ordinal()]);
        }

        gridView = (AsyncGridView) findViewById(R.id.pc_sticker_search_grid);
        gridView.setOnScrollListener(onScrollListener);
        progressBar = findViewById(R.id.pc_sticker_search_progress);
        emptyView = findViewById(R.id.pc_sticker_search_empty);
        // For a new id, initLoader calls onCreateLoader, and the loader it returns is cast back
        // here. This must run before setupGrid, which hands cursorLoader to the adapter.
        cursorLoader = (PCStickerSearchCursorLoader) getSupportLoaderManager().initLoader(0, null, this);
        setupGrid();
    }

    /**
     * The item loader reads the purchased stickers when it is made, so a new one shows later purchases.
     */
    private void setupGrid() {
        PCStickerSearchLoader itemLoader = new PCStickerSearchLoader(this);
        itemLoader.setListener(stickerSearchLoaderListener);
        // Preloading is on for 8 items, with a pool of 4 threads.
        gridView.setItemManager(new ItemManager.Builder(itemLoader).setPreloadItemsEnabled(true)
                .setPreloadItemsCount(8).setThreadPoolSize(4).build());
        adapter = new PCStickerSearchAdapter(this, cursorLoader);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result carrying the refresh flag set to true rebuilds the grid; other results
        // change nothing here.
        if (resultCode == CandyStoreLauncher.PURCHASE_ACTIVITY_RESULT && data != null
                && data.getBooleanExtra(CandyStoreLauncher.SOURCE_ACTIVITY_NEED_REFRESH_KEY, false)) {
            setupGrid();
        }
    }

    @Override
    public Loader<ArrayList<IPCData>> onCreateLoader(int id, Bundle args) {
        // The same enum position picks the loader type; category and keywords are passed for every
        // type and are null when the intent lacks them.
        PCStickerSearchCursorLoader loader = new PCStickerSearchCursorLoader(this,
                PCStickerSearchCursorLoader.CursorLoaderType.values()[searchType.ordinal()]);
        loader.setSearchCategory(getIntent().getStringExtra(SEARCH_CATEGORY_KEY));
        loader.setSearchKeywords(getIntent().getStringArrayListExtra(SEARCH_KEYWORDS_KEY));
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<IPCData>> loader, ArrayList<IPCData> contents) {
        progressBar.setVisibility(View.GONE);
        // Emptiness is judged by the loader's own count, not by the list passed in.
        emptyView.setVisibility(cursorLoader.getCount() == 0 ? View.VISIBLE : View.GONE);
        // The adapter reads from cursorLoader, so it only needs to be told that the data changed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<IPCData>> loader) {
    }

    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The next page is asked for once the last item is in view.
            if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                    && !cursorLoader.isAtLastPage() && !cursorLoader.isLoadingNextPage()) {
                // The two loader checks stop a new request while a page is on its way or when no
                // pages are left. For example, first item 10 with 6 visible out of 16 reaches the
                // end, so the next page loads.
                cursorLoader.loadNextPage();
            }
        }
    };

    PCStickerSearchLoader.StickerSearchLoaderListener stickerSearchLoaderListener = new PCStickerSearchLoader.StickerSearchLoaderListener() {
        @Override
        public void onStickerTapped(PCStickerSearchLoader searchLoader, PCStickerThumbnail stickerThumbnail, String contentId, String title) {
            // A thumbnail that shows one sticker opens that sticker's purchase screen with its own
            // content.
            if (!stickerThumbnail.isDisplayingContentGroup()) {
                CandyStoreLauncher.getInstance().launchStickerPurchaseView(PCStickerSearchResultActivity.this,
                        stickerThumbnail.getSticker().getContent());
                return;
            }
            // A pack's thumbnail reports its first sticker, so the pack is found by the group id.
            for (IPCData data : cursorLoader.getContents()) {
                // Only content groups are compared; the first one with the same group id is
                // opened, and no match opens nothing.
                if (data.isContentGroup() && ((PCContentGroup) data).getContent_group_id().equals(stickerThumbnail.getContentGroupId())) {
                    CandyStoreLauncher.getInstance().launchStickerPackPurchaseView(PCStickerSearchResultActivity.this, (PCContentGroup) data);
                    break;
                }
            }
        }
    };
}
