/*
 * Pages sticker and sticker-pack results from a PCContentHelper into an AsyncTaskLoader in two
 * phases. Starting or forcing a load calls loadPage, which picks a fetch method by the scope and
 * passes it one of the listener fields. A successful callback merges the page into mContents and
 * records whether the last page was reached; a failed one empties the list. Either way a runnable
 * is posted to the main looper that clears the next-page flag and runs the framework's force load,
 * whose loadInBackground only returns a copy of mContents. loadNextPage appends further pages, and
 * the loadingNextPage flag switches the parse methods from replacing the list to appending to it.
 */
package com.lorlato.android.ui.candystore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.lorlato.android.candystore.PCContentHelper;
import com.lorlato.android.data.IPCData;
import com.lorlato.android.data.PCContentKeywordSearchResult;
import com.lorlato.android.data.PCContentSearchResult;
import com.lorlato.android.data.PCContentTag;

import java.util.ArrayList;

public class PCStickerSearchCursorLoader extends AsyncTaskLoader<ArrayList<IPCData>> {
	private static final String CONTENT_HELPER_QUEUE_ID = "stickerSearchCursorLoaderHelperQueueID";
	/**
	 * Pages are numbered from 1: the last-page checks below count items before a page as (page -
	 * 1) * per_page.
	 */
	public static final Integer CURSOR_LOADER_DEFAULT_PAGESIZE = 40;
	public static final Integer CURSOR_LOADER_DEFAULT_PAGE = 1;

	public enum CursorLoaderType {
		CURSOR_TYPE_NEWEST_STICKERS,
		CURSOR_TYPE_NEWEST_STICKER_PACKS,
		CURSOR_TYPE_FEATURED,
		CURSOR_TYPE_POPULAR,
		CURSOR_TYPE_MOST_PURCHASED,
		CURSOR_TYPE_CATEGORIES,
		CURSOR_TYPE_KEYWORDS,
		CURSOR_TYPE_RELATED_STICKERS,
		CURSOR_TYPE_RELATED_STICKER_PACKS
	}

	/**
	 * Stays null until the first fetch callback runs, so getCount returns 0 and loadInBackground
	 * returns null before then.
	 */
	private ArrayList<IPCData> mContents;
	/**
	 * Set by the parse methods; while true, loadNextPage fetches nothing and only redelivers the
	 * current list.
	 */
	private boolean atLastPage = false;
	/**
	 * Set only by loadNextPage and cleared only by forceLoadRunnable, so while a next page is in
	 * flight further loadNextPage calls are ignored and the parse methods append to mContents
	 * instead of replacing it.
	 */
	boolean loadingNextPage = false;
	
	public ArrayList<IPCData> getContents() {
		return mContents;
	}
	
	/**
	 * The parse methods update this only when the fetched page had items, so an empty page leaves
	 * it at the last page that returned data.
	 */
	private Integer mPage;
	/**
	 * Writes the same field as setPage.
	 */
	public void setCurrentPage(int page) {
		mPage = page;
	}
	public int getCurrentPage() {
		return mPage;
	}
	private Integer mPageSize;


	public boolean isAtLastPage() {
		return atLastPage;
	}
	
	public boolean isLoadingNextPage() {
		return loadingNextPage;
	}
	
	private String searchCategory;
	private ArrayList<String> searchKeywords;
	/**
	 * Created on the first loadPage call with the fixed queue id and reused for every later fetch.
	 */
	private PCContentHelper contentHelper;
	CursorLoaderType mScope;
	
	public String getSearchCategory() {
		return searchCategory;
	}
	public void setSearchCategory(String searchCategory) {
		this.searchCategory = searchCategory;
	}
	public ArrayList<String> getSearchKeywords() {
		return searchKeywords;
	}
	public void setSearchKeywords(ArrayList<String> searchKeywords) {
		this.searchKeywords = searchKeywords;
	}
	
	public CursorLoaderType getScope() {
		return mScope;
	}
	public void setScope(CursorLoaderType scope) {
		this.mScope = scope;
	}
	public Integer getPage() {
		return mPage;
	}
	public void setPage(Integer page) {
		this.mPage = page;
	}
	public Integer getPageSize() {
		return mPageSize;
	}
	public void setPageSize(Integer pageSize) {
		this.mPageSize = pageSize;
	}
	
	public PCStickerSearchCursorLoader(Context context, CursorLoaderType scope) {
		this(context, scope, CURSOR_LOADER_DEFAULT_PAGE, CURSOR_LOADER_DEFAULT_PAGESIZE);
	}
	
	public PCStickerSearchCursorLoader(Context context, CursorLoaderType scope,
									   Integer page, Integer pageSize) {
		super(context);
		setScope(scope);
		setPage(page);
		setPageSize(pageSize);
        // Bound to the main looper, so forceLoadRunnable always runs on the main thread whatever
        // thread the helper calls back on.
        mainHandler = new Handler(Looper.getMainLooper());
    }
	
	public int getCount() {
		return (mContents != null) ? mContents.size() : 0;
	}

	@Override
	protected void onStartLoading() {
		Log.d("LorlaToAndroidSDK", "[PCStickerSearchCursorLoader.onStartLoading] Scope: " + mScope);
		// forceLoad reaches the overridden onForceLoad below, so starting the loader begins a
		// remote fetch instead of running loadInBackground at once.
		forceLoad();
	}

	@Override
	protected void onForceLoad() {
		Log.d("LorlaToAndroidSDK", "[PCStickerSearchCursorLoader.onForceLoad]");
		// Deliberately skips super.onForceLoad; the background task is started only later, when a
		// callback posts forceLoadRunnable.
		loadPage(mPage);
	}
	
	@Override
	public ArrayList<IPCData> loadInBackground() {
		Log.d("LorlaToAndroidSDK", "[PCStickerSearchCursorLoader.loadInBackground]");
		// Returns a copy so the delivered list is not the same instance that a later next-page
		// result appends to.
		return (mContents != null) ? new ArrayList<IPCData>(mContents) : null;
	}
	
	public void loadNextPage() {
		if (!atLastPage) {
			// Requiring mContents to be non-null guarantees the append branch of the parse methods
			// has a list to add to.
			if (!loadingNextPage && mContents != null) {
				loadingNextPage = true;
				loadPage(mPage+1);
			}
		} else {
			// Nothing is fetched at the last page; posting the runnable redelivers the current
			// contents and clears the flag.
			mainHandler.post(forceLoadRunnable);
		}
	}
	
	public void loadPage(int page) {
		if (contentHelper == null) {
			contentHelper = new PCContentHelper(CONTENT_HELPER_QUEUE_ID);
		}
		
		if (mScope == CursorLoaderType.CURSOR_TYPE_NEWEST_STICKERS) {
			contentHelper.fetchNewestContents(fetchNewestContentsListener,
											  page,
											  mPageSize);
			
		} else if (mScope == CursorLoaderType.CURSOR_TYPE_NEWEST_STICKER_PACKS) {
			contentHelper.fetchNewestContentGroups(fetchNewestContentGroupsListener,
												   page,
												   mPageSize);
			
		} else if (mScope == CursorLoaderType.CURSOR_TYPE_FEATURED) {
			contentHelper.fetchFeaturedContents(fetchFeaturedContentsListener,
												page,
												mPageSize);
			
		} else if (mScope == CursorLoaderType.CURSOR_TYPE_POPULAR) {
			contentHelper.fetchPopularContents(fetchPopularContentsListener,
											   page,
											   mPageSize);
			
		} else if (mScope == CursorLoaderType.CURSOR_TYPE_MOST_PURCHASED) {
			contentHelper.fetchMostPurchasedContents(fetchMostPurchasedContentsListener,
													 page,
													 mPageSize);
			
		} else if (mScope == CursorLoaderType.CURSOR_TYPE_CATEGORIES) {
			PCContentTag tag = new PCContentTag();
			// searchCategory must be a numeric string; Integer.valueOf throws
			// NumberFormatException otherwise, null included. The same number is used as both id
			// and tag_id.
			tag.setId(Integer.valueOf(searchCategory));
			tag.setTag_id(Integer.valueOf(searchCategory));
			contentHelper.fetchContentsByCategory(tag, fetchContentsByCategoryListener, page, mPageSize);
			
		} else if (mScope == CursorLoaderType.CURSOR_TYPE_KEYWORDS
				|| mScope == CursorLoaderType.CURSOR_TYPE_RELATED_STICKERS
				|| mScope == CursorLoaderType.CURSOR_TYPE_RELATED_STICKER_PACKS) {
			// Joins the keywords with commas, e.g. ["cat", "dog"] gives "cat,dog"; searchKeywords
			// must be non-null.
			String keywords = "";
			for (int i=0; i<searchKeywords.size(); i++) {
				if (keywords.length() == 0) {
					keywords = searchKeywords.get(i);
				} else {
					keywords += "," + searchKeywords.get(i);
				}
			}
			if (mScope == CursorLoaderType.CURSOR_TYPE_KEYWORDS){
				// The keyword scope asks for half a page because its result mixes stickers and
				// packs: the default 40 gives 20, and 41 also gives 20 since the division is
				// already integer.
				contentHelper.fetchAllContentsByKeywords(keywords,
						fetchAllContentsByKeywordsListener, page, (int) Math.floor(mPageSize / 2));
			} else {
				contentHelper.fetchAllContentsByKeywords(keywords,
						fetchAllContentsByKeywordsListener, page, mPageSize);
			}
		}
	}
	
	// Callbacks
	
	private PCContentHelper.FetchNewestContentsListener fetchNewestContentsListener = new PCContentHelper.FetchNewestContentsListener() {
		@Override
		public void onSuccess(PCContentSearchResult contentSearchResult, int page, int per_page) {
			parseStickersSearchResult(contentSearchResult, page, per_page);
		}

		@Override
		public void onFail(int page, int per_page) {
			dispatchBlankResult();
		}
	};
	
	PCContentHelper.FetchNewestContentGroupsListener fetchNewestContentGroupsListener = new PCContentHelper.FetchNewestContentGroupsListener() {
		
		@Override
		public void onSuccess(PCContentSearchResult contentSearchResult, int page, int per_page) {
			parseStickerPacksSearchResult(contentSearchResult, page, per_page);
		}
		
		@Override
		public void onFail(int page, int per_page) {
			dispatchBlankResult();
		}
	};
	
	PCContentHelper.FetchFeaturedContentsListener fetchFeaturedContentsListener = new PCContentHelper.FetchFeaturedContentsListener() {
		
		@Override
		public void onSuccess(PCContentSearchResult contentSearchResult, int page, int per_page) {
			parseStickersSearchResult(contentSearchResult, page, per_page);
		}
		
		@Override
		public void onFail(int page, int per_page) {
			dispatchBlankResult();
		}
	};
	
	PCContentHelper.FetchPopularContentsListener fetchPopularContentsListener = new PCContentHelper.FetchPopularContentsListener() {
		
		@Override
		public void onSuccess(PCContentSearchResult contentSearchResult, int page, int per_page) {
			parseStickersSearchResult(contentSearchResult, page, per_page);
		}
		
		@Override
		public void onFail(int page, int per_page) {
			dispatchBlankResult();
		}
	};
	
	PCContentHelper.FetchMostPurchasedContentsListener fetchMostPurchasedContentsListener = new PCContentHelper.FetchMostPurchasedContentsListener() {
		
		@Override
		public void onSuccess(PCContentSearchResult contentSearchResult, int page, int per_page) {
			parseStickersSearchResult(contentSearchResult, page, per_page);
		}
		
		@Override
		public void onFail(int page, int per_page) {
			dispatchBlankResult();
		}
	};
	
	PCContentHelper.FetchContentsByCategoryListener fetchContentsByCategoryListener = new PCContentHelper.FetchContentsByCategoryListener() {
		
		@Override
		public void onSuccess(PCContentSearchResult contentSearchResult, int page, int per_page) {
			parseStickersSearchResult(contentSearchResult, page, per_page);
		}
		
		@Override
		public void onFail(PCContentTag tag, int page, int per_page) {
			dispatchBlankResult();
		}
	};
	
	PCContentHelper.FetchAllContentsByKeywordsListener fetchAllContentsByKeywordsListener = new PCContentHelper.FetchAllContentsByKeywordsListener() {
		@Override
		public void onSuccess(PCContentKeywordSearchResult keywordSearchResult,
				int page, int per_page) {
			// One listener serves three scopes; the scope at callback time picks how the result is
			// parsed.
			if (mScope == CursorLoaderType.CURSOR_TYPE_KEYWORDS) parseCombinedStickersSearchResult(keywordSearchResult, page, per_page);
			else if (mScope == CursorLoaderType.CURSOR_TYPE_RELATED_STICKERS) parseStickersSearchResult(keywordSearchResult.getContents(), page, per_page);
			else if (mScope == CursorLoaderType.CURSOR_TYPE_RELATED_STICKER_PACKS) parseStickerPacksSearchResult(keywordSearchResult.getContent_groups(), page, per_page);
			else dispatchBlankResult();
		}
		
		@Override
		public void onFail(String keywords, int page, int per_page) {
			dispatchBlankResult();
		}
	};
	
	// End of callbacks
	
	Runnable forceLoadRunnable = new Runnable() {
		@Override
		public void run() {
			loadingNextPage = false;
			// The qualified super call runs AsyncTaskLoader's force load, which starts
			// loadInBackground; calling the overridden onForceLoad here would start another remote
			// fetch.
			PCStickerSearchCursorLoader.super.onForceLoad();
		}
	};

    private Handler mainHandler;
    
	
	final void parseStickersSearchResult(PCContentSearchResult searchResult, int page, int per_page) {
		if (searchResult.getContents().size() > 0) {
			mPage = page;
			// Example: page 2, per_page 40, 25 items, total 65 gives 40 + 25 = 65 >= 65, so this
			// is the last page.
			atLastPage = (page - 1) * per_page + searchResult.getContents().size() >= searchResult.getTotal_count();
		} else {
			atLastPage = true;
		}
		if (!loadingNextPage) {
			// A first or reloaded page replaces the list; during a next-page load the items are
			// appended to the pages already held.
			mContents = new ArrayList<IPCData>(searchResult.getContents());
		} else {
			mContents.addAll(searchResult.getContents());
		}

        mainHandler.post(forceLoadRunnable);
		
	}
	
	final void parseStickerPacksSearchResult(PCContentSearchResult searchResult, int page, int per_page) {
		if (searchResult.getContentGroups().size() > 0) {
			mPage = page;
			atLastPage = (page - 1) * per_page + searchResult.getContentGroups().size() >= searchResult.getTotal_count();
		} else {
			atLastPage = true;
		}
		if (!loadingNextPage) {
			mContents = new ArrayList<IPCData>(searchResult.getContentGroups());
		} else {
			mContents.addAll(searchResult.getContentGroups());
		}
        mainHandler.post(forceLoadRunnable);
	}
	
	final void parseCombinedStickersSearchResult(PCContentKeywordSearchResult keywordSearchResult, int page, int per_page) {		
		if ((keywordSearchResult.getContents() != null && keywordSearchResult.getContents().getContents().size() > 0)
				|| (keywordSearchResult.getContent_groups() != null && keywordSearchResult.getContent_groups().getContentGroups().size() > 0)) {
			mPage = page;
			
			// Each half uses its own sub-result's page and per_page rather than the arguments, and
			// a null sub-result counts as finished.
			boolean lastStickerPage = keywordSearchResult.getContents() == null || (keywordSearchResult.getContents().getPage() - 1) * keywordSearchResult.getContents().getPer_page() + keywordSearchResult.getContents().getContents().size() >= keywordSearchResult.getContents().getTotal_count();
			boolean lastStickerPackPage = keywordSearchResult.getContent_groups() == null || (keywordSearchResult.getContent_groups().getPage() - 1) * keywordSearchResult.getContent_groups().getPer_page() + keywordSearchResult.getContent_groups().getContentGroups().size() >= keywordSearchResult.getContent_groups().getTotal_count();
			
			// Paging ends only when both stickers and packs are exhausted.
			atLastPage = lastStickerPage && lastStickerPackPage;
		} else {
			atLastPage = true;
		}
		// Stickers are added before packs, both when starting a new list and when appending.
		if (!loadingNextPage) {
			mContents = new ArrayList<IPCData>();
			if (keywordSearchResult.getContents() != null
					&& keywordSearchResult.getContents().getContents().size() > 0) {
				mContents.addAll(keywordSearchResult.getContents().getContents());
			}
			
			if (keywordSearchResult.getContent_groups() != null
					&& keywordSearchResult.getContent_groups().getContentGroups().size() > 0) {
				mContents.addAll(keywordSearchResult.getContent_groups().getContentGroups());
			}
		} else {
			if (keywordSearchResult.getContents() != null
					&& keywordSearchResult.getContents().getContents().size() > 0) {
				mContents.addAll(keywordSearchResult.getContents().getContents());
			}
			
			if (keywordSearchResult.getContent_groups() != null
					&& keywordSearchResult.getContent_groups().getContentGroups().size() > 0) {
				mContents.addAll(keywordSearchResult.getContent_groups().getContentGroups());
			}
		}
        mainHandler.post(forceLoadRunnable);
	}
	
	final void dispatchBlankResult() {
		// Replaces the whole list, including pages gathered by earlier next-page loads; atLastPage
		// and mPage are left unchanged.
		mContents = new ArrayList<IPCData>();
        mainHandler.post(forceLoadRunnable);
	}
}
