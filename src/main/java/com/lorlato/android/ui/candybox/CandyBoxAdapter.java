package com.lorlato.android.ui.candybox;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorlato.android.candybox.CandyBox;
import com.lorlato.android.candybox.CandyBoxContent;
import com.lorlato.android.candybox.CandyBoxService;
import com.lorlato.android.candybox.PicoSticker;
import com.lorlato.android.ui.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CandyBoxAdapter extends BaseAdapter {

	private static final String CANDYBOXADAPTER_TAG = "CandyBoxAdapter";
	private CandyBoxCursorLoader cursorLoader;	
	
	public CandyBoxCursorLoader getCursorLoader() {
		return cursorLoader;
	}

	/**
	 * Each factory returns a new loader bound to one scope. Only the content-group loader also
	 * records a group id.
	 */
	public static CandyBoxCursorLoader CandyBoxFavoritesLoader(Context context) {
		
		CandyBoxCursorLoader cursorLoader = new CandyBoxCursorLoader(context, 
				CandyBoxLoaderType.CURSOR_TYPE_FAVORITES);
		return cursorLoader;
	}
	
	public static CandyBoxCursorLoader CandyBoxRecentLoader(Context context) {
		
		CandyBoxCursorLoader cursorLoader = new CandyBoxCursorLoader(context, 
				CandyBoxLoaderType.CURSOR_TYPE_RECENT);
		return cursorLoader;
	}
	
	public static CandyBoxCursorLoader CandyBoxContentGroupLoader(Context context, String id) {
		
		CandyBoxCursorLoader cursorLoader = new CandyBoxCursorLoader(context, 
				CandyBoxLoaderType.CURSOR_TYPE_CONTENT_GROUPS);
		cursorLoader.contentGroupId = id;
		return cursorLoader;
	}
	
	public static CandyBoxCursorLoader CandyBoxContentLoader(Context context) {
		
		CandyBoxCursorLoader cursorLoader = new CandyBoxCursorLoader(context, 
				CandyBoxLoaderType.CURSOR_TYPE_ALL_CONTENT);
		return cursorLoader;
	}
	
	/**
	 * The loader may be null. In that case getCount is 0 and getItem returns null.
	 */
	public CandyBoxAdapter(Context context, CandyBoxCursorLoader loader) {
		this.cursorLoader = loader;
	}
		
	@Override
	public CandyBoxContent getItem(int position) {
		
		// Reads the list from the loader's most recent load, so position must be below getCount().
		return (this.cursorLoader != null ? this.cursorLoader.mContents.get(position) : null);
	}
	
	@Override
	public int getCount() {
		int size = 0;
		
		if (this.cursorLoader != null) {
			
			CandyBoxLoaderType scope = this.cursorLoader.getScope();
			// Every current loader type takes the first branch. The default branch runs only if a
			// new type is added to the enum.
			switch (scope) {
			case CURSOR_TYPE_CONTENT_GROUPS:
			case CURSOR_TYPE_RECENT:
			case CURSOR_TYPE_FAVORITES:
			case CURSOR_TYPE_ALL_CONTENT:
				size = this.cursorLoader.getCount();
				break;
				default:
					List<CandyBoxContent> myContent = CandyBox.getInstance().getCandyBoxService().fetchPurchasedContentForCurrentUser();
					if (myContent != null)
						size = myContent.size();
			}
		}
		
		return size;
	}

	@Override
	public long getItemId(int pos) {
		// The id is the position itself, so ids do not stay with an item when the list reloads.
		return pos;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A ViewHolder keeps a reference to the sticker displayed in the row.
	    ViewHolder holder;
	    
	    // When convertView is not null, we can reuse it directly, there is no need
	    // to reinflate it. We only inflate a new View when the convertView supplied
	    // by ListView is null.
	    if (convertView == null) {
	        // attachToRoot is false because the AdapterView adds the row itself.
	        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_input_panel_grid_item, parent, false);
	        
	        // A holder is created only for newly inflated rows. Recycled rows keep their existing
	        // tag.
	        holder = new ViewHolder(this);
	        convertView.setTag(holder);
	    }
	    
	    // The row is returned without a sticker. CandyBoxLoader.displayItem fills it and sets the
	    // holder's sticker.
	    return convertView;
	}

	public static class ViewHolder {
		/**
		 * Set by CandyBoxLoader.displayItem each time a sticker is shown. It is null until then.
		 */
		public PicoSticker picoSticker;	// Used to hold the sticker shown in this row
	
		final CandyBoxAdapter adapter;
	
		// Used to hold the adapter associated with this view holder
		public ViewHolder(CandyBoxAdapter adapter) {
			super();
			this.adapter = adapter;
		}
	}

	/**
	 * Type for loading content in the candybox, loading
	 * options will allow you to determine what exactly gets
	 * asynchronously loaded when you open the input panel
	 * 
	 *
	 */
	public enum CandyBoxLoaderType {
		/**
		 * Adding a constant sends CandyBoxAdapter.getCount to its default branch, which counts all
		 * purchased content.
		 */
		CURSOR_TYPE_ALL_CONTENT,
		CURSOR_TYPE_RECENT,
		CURSOR_TYPE_FAVORITES,
		CURSOR_TYPE_CONTENT_GROUPS
	}

	/**
	 * Loads the content list for one scope on a background thread. The result is also kept in
	 * mContents, which CandyBoxAdapter reads directly.
	 */
	public static class CandyBoxCursorLoader extends AsyncTaskLoader<ArrayList<CandyBoxContent>> {

	
		private CandyBoxLoaderType mScope;
		private Integer mPage;
		private Integer mPageSize;
		ArrayList<CandyBoxContent> mContents;
		String contentGroupId; // To hold content group id if this loader is to load content group items.
		/**
		 * Defaults applied by the two-argument constructor: page 1, 20 items per page.
		 */
		public static final Integer CURSOR_LOADER_DEFAULT_PAGESIZE = 20;
		public static final Integer CURSOR_LOADER_DEFAULT_PAGE = 1;
	
		public CandyBoxLoaderType getScope() {
			return mScope;
		}

		public void setScope(CandyBoxLoaderType mScope) {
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
		public CandyBoxCursorLoader(Context context, CandyBoxLoaderType scope) {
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
		public CandyBoxCursorLoader(Context context, CandyBoxLoaderType scope, Integer page, Integer pageSize) {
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
			// A fresh list is built here; mContents keeps the previous result until deliverResult
			// replaces it on the main thread.
			ArrayList<CandyBoxContent> contents = new ArrayList<CandyBoxContent>();
			CandyBoxService service = CandyBox.getInstance().getCandyBoxService();
			List<CandyBoxContent> newData = null;
		
			if (this.getScope() == CandyBoxLoaderType.CURSOR_TYPE_ALL_CONTENT) {
				newData = service.fetchPurchasedContentForCurrentUser();
			}
			else if (this.getScope() == CandyBoxLoaderType.CURSOR_TYPE_FAVORITES) {
				newData = service.fetchFavouritedContentForCurrentUser();
			}
			else if (this.getScope() == CandyBoxLoaderType.CURSOR_TYPE_RECENT) {
				 newData = service.fetchRecentlyUsedContentForCurrentUser();
			}
			else if (this.getScope() == CandyBoxLoaderType.CURSOR_TYPE_CONTENT_GROUPS) {
			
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
				contents.addAll(newData);
			}
			return(contents);
		}

		@Override
		public void deliverResult(ArrayList<CandyBoxContent> data) {
			this.mContents = data;
			super.deliverResult(data);
		}
	}
}
