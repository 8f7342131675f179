package com.lorlato.android.ui.candybox;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.lorlato.android.candybox.CandyBox;
import com.lorlato.android.candybox.CandyBoxContent;
import com.lorlato.android.candybox.CandyBoxService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Loads the content list for one scope on a background thread. The result is also kept in
 * mContents, which CandyBoxAdapter reads directly.
 */
public class CandyBoxAdapter$CandyBoxCursorLoader extends AsyncTaskLoader<ArrayList<CandyBoxContent>> {

	
	private CandyBoxAdapter$CandyBoxLoaderType mScope;
	private Integer mPage;
	private Integer mPageSize;
	ArrayList<CandyBoxContent> mContents;
	String contentGroupId; // To hold content group id if this loader is to load content group items.
	/**
	 * Defaults applied by the two-argument constructor: page 1, 20 items per page.
	 */
	public static final Integer CURSOR_LOADER_DEFAULT_PAGESIZE = 20;
	public static final Integer CURSOR_LOADER_DEFAULT_PAGE = 1;
	
	public CandyBoxAdapter$CandyBoxLoaderType getScope() {
		return mScope;
	}

	public void setScope(CandyBoxAdapter$CandyBoxLoaderType mScope) {
		this.mScope = mScope;
	}

	public Integer getPage() {
		return mPage;
	}

	public void setPage(Integer mPage) {
		this.mPage = mPage;
	}

	public Integer getPageSize() {
		return mPageSize;
	}

	public void setPageSize(Integer mPageSize) {
		this.mPageSize = mPageSize;
	}

	/**
	 * Constructor
	 * @param context
	 * @param scope	//defines which set of contents to load
	 */
	public CandyBoxAdapter$CandyBoxCursorLoader(Context context, CandyBoxAdapter$CandyBoxLoaderType scope) {
		super(context);
		
		// Required parameters
		this.setScope(scope);
		
		// Set default values;
		this.setPage(CURSOR_LOADER_DEFAULT_PAGE);
		this.setPageSize(CURSOR_LOADER_DEFAULT_PAGESIZE);
	}
	
	/**
	 * page and pageSize are stored as given, with no defaults substituted for null.
	 */
	public CandyBoxAdapter$CandyBoxCursorLoader(Context context, CandyBoxAdapter$CandyBoxLoaderType scope, Integer page, Integer pageSize) {
		super(context);
		
		// Required parameters
		this.setScope(scope);
		this.setPage(page);
		this.setPageSize(pageSize);
	}
	
	public int getCount() {
		return (this.mContents != null ? this.mContents.size() : 0);
	}
	
	@Override
    protected void onStartLoading() {
        
		// Forces a load on every start, so each start fetches again even if a result was already
		// delivered.
		forceLoad();
        super.onStartLoading();
    }
	
	/**
	 * Loads the contents for this loader's scope from the CandyBox service
	 */
	@Override
	public ArrayList<CandyBoxContent> loadInBackground() {
		Log.d("LorlaToAndroidSDK", "loadInBackground scope: " + this.getScope());
		// A fresh list is assigned before fetching, so getCount() reports 0 until addAll below has
		// run.
		this.mContents = new ArrayList<CandyBoxContent>();
		CandyBoxService service = CandyBox.getInstance().getCandyBoxService();
		List<CandyBoxContent> newData = null;
		
		if (this.getScope() == CandyBoxAdapter$CandyBoxLoaderType.CURSOR_TYPE_ALL_CONTENT) {
			newData = service.fetchPurchasedContentForCurrentUser();
		}
		else if (this.getScope() == CandyBoxAdapter$CandyBoxLoaderType.CURSOR_TYPE_FAVORITES) {
			newData = service.fetchFavouritedContentForCurrentUser();
		}
		else if (this.getScope() == CandyBoxAdapter$CandyBoxLoaderType.CURSOR_TYPE_RECENT) {
			 newData = service.fetchRecentlyUsedContentForCurrentUser();
		}
		else if (this.getScope() == CandyBoxAdapter$CandyBoxLoaderType.CURSOR_TYPE_CONTENT_GROUPS) {
			
			Log.d("LorlaToAndroidSDK", "[CandyBoxCursorLoader.loadInBackground] content group id: "+this.contentGroupId);
			// Finds the group by a linear scan of the map. If no key equals contentGroupId,
			// including when it is null, the result is empty.
			Map<String, List<CandyBoxContent>> dictionary = service.fetchPurchasedContentGroupsForCurrentUser();
			Iterator<Map.Entry<String, List<CandyBoxContent>>> iterator = dictionary.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, List<CandyBoxContent>> entry = iterator.next();
				
				if (entry.getKey().equals(this.contentGroupId)) {
					newData = entry.getValue();
					break;
				}
			}
		}
		
		// A null result from the service leaves an empty list. The returned list is never null.
		if (newData != null) {
			mContents.addAll(newData);
		}
		return(mContents);
	}
}
