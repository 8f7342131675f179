package com.lorlato.android.ui.candybox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorlato.android.candybox.CandyBox;
import com.lorlato.android.candybox.CandyBoxContent;
import com.lorlato.android.ui.R$layout;

import java.util.List;

public class CandyBoxAdapter extends BaseAdapter {

	private static final String CANDYBOXADAPTER_TAG = "CandyBoxAdapter";
	private CandyBoxAdapter$CandyBoxCursorLoader cursorLoader;	
	
	public CandyBoxAdapter$CandyBoxCursorLoader getCursorLoader() {
		return cursorLoader;
	}

	/**
	 * Each factory returns a new loader bound to one scope. Only the content-group loader also
	 * records a group id.
	 */
	public static CandyBoxAdapter$CandyBoxCursorLoader CandyBoxFavoritesLoader(Context context) {
		
		CandyBoxAdapter$CandyBoxCursorLoader cursorLoader = new CandyBoxAdapter$CandyBoxCursorLoader(context, 
				CandyBoxAdapter$CandyBoxLoaderType.CURSOR_TYPE_FAVORITES);
		return cursorLoader;
	}
	
	public static CandyBoxAdapter$CandyBoxCursorLoader CandyBoxRecentLoader(Context context) {
		
		CandyBoxAdapter$CandyBoxCursorLoader cursorLoader = new CandyBoxAdapter$CandyBoxCursorLoader(context, 
				CandyBoxAdapter$CandyBoxLoaderType.CURSOR_TYPE_RECENT);
		return cursorLoader;
	}
	
	public static CandyBoxAdapter$CandyBoxCursorLoader CandyBoxContentGroupLoader(Context context, String id) {
		
		CandyBoxAdapter$CandyBoxCursorLoader cursorLoader = new CandyBoxAdapter$CandyBoxCursorLoader(context, 
				CandyBoxAdapter$CandyBoxLoaderType.CURSOR_TYPE_CONTENT_GROUPS);
		cursorLoader.contentGroupId = id;
		return cursorLoader;
	}
	
	public static CandyBoxAdapter$CandyBoxCursorLoader CandyBoxContentLoader(Context context) {
		
		CandyBoxAdapter$CandyBoxCursorLoader cursorLoader = new CandyBoxAdapter$CandyBoxCursorLoader(context, 
				CandyBoxAdapter$CandyBoxLoaderType.CURSOR_TYPE_ALL_CONTENT);
		return cursorLoader;
	}
	
	/**
	 * The loader may be null. In that case getCount is 0 and getItem returns null.
	 */
	public CandyBoxAdapter(Context context, CandyBoxAdapter$CandyBoxCursorLoader loader) {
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
			
			CandyBoxAdapter$CandyBoxLoaderType scope = this.cursorLoader.getScope();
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
	        convertView = LayoutInflater.from(parent.getContext()).inflate(R$layout.layout_input_panel_grid_item, parent, false);
	        
	        // A holder is created only for newly inflated rows. Recycled rows keep their existing
	        // tag.
	        holder = new CandyBoxAdapter$ViewHolder(this);
	        convertView.setTag(holder);
	    }
	    
	    // The row is returned without a sticker. CandyBoxLoader.displayItem fills it and sets the
	    // holder's sticker.
	    return convertView;
	}
}
