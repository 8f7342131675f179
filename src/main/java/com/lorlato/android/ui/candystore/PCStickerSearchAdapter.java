/*
 * Feeds the contents of a PCStickerSearchCursorLoader to an adapter view as sticker grid cells.
 * The count and the items come from the current loader, which setCursorLoader can replace at any
 * time. With no loader, the count is 0 and getItem returns a placeholder. getView either inflates
 * a new PCStickerSearchGridItem and caches its thumbnail, or reuses a recycled one and only
 * updates its position.
 */
package com.lorlato.android.ui.candystore;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorlato.android.data.IPCData;
import com.lorlato.android.ui.R;

public class PCStickerSearchAdapter extends BaseAdapter {
	private Context mContext;
	private PCStickerSearchCursorLoader cursorLoader;

	public PCStickerSearchAdapter(Context context, PCStickerSearchCursorLoader cursorLoader) {
		mContext = context;
		this.setCursorLoader(cursorLoader);
	}

	@Override
	public int getCount() {
		// A null loader reports 0, so the adapter view asks for no items or views.
		return (this.cursorLoader != null ? this.cursorLoader.getCount() : 0);
	}

	/**
	 * Ids equal positions, for example position 3 gives id 3, so an id names a slot rather than a
	 * particular sticker.
	 */
	@Override
	public long getItemId(int position) {
		// Always return the position as ID
		return position;
	}

	@Override
	public IPCData getItem(int index) {
		// Without a cursor loader, a placeholder item that is not a content group is returned
		return ((this.cursorLoader != null) ? (IPCData) this.cursorLoader.getContents().get(index) :new IPCData(){
			@Override
			public boolean isContentGroup() {
				return false;
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PCStickerSearchGridItem stickerSearchGridItem = null;
		Context context = parent.getContext();
		if (context != null) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				// The inflated layout's root must be a PCStickerSearchGridItem or this cast
				// throws. Passing parent with attachToRoot false gives it layout params without
				// adding it to the parent.
				stickerSearchGridItem = (PCStickerSearchGridItem) inflater.inflate(R.layout.layout_pc_sticker_grid_item,
						parent, false);
				PCStickerThumbnail stickerThumbnail = (PCStickerThumbnail) stickerSearchGridItem
						.findViewById(R.id.pc_sticker_thumbnail);
				stickerSearchGridItem.position = position;
				// The thumbnail is cached on the item, so a recycled item keeps it and needs no
				// new lookup.
				stickerSearchGridItem.stickerThumbnail = stickerThumbnail;
			} else {
				if (convertView instanceof PCStickerSearchGridItem) {
					stickerSearchGridItem = ((PCStickerSearchGridItem) convertView);
					stickerSearchGridItem.position = position;
				} else {
					// Convert View is not null nor instance of
					// PCStickerSearchGridItem
					Log.w("LorlaToAndroidSDK",
							"[PCStickerSearchAdapter.getView] ConvertView is not null or instanceof PCStickerSearchGridItem, position: "
									+ position);
					// A recycled view of another type is returned unchanged.
					return convertView;
				}
			}

			Log.d("LorlaToAndroidSDK", "[PCStickerSearchAdapter.getView] Position: " + stickerSearchGridItem.position);
		} else {
			Log.w("LorlaToAndroidSDK", "[PCStickerSearchAdapter.getView] Context is null! Position: " + position);
			// Without a context, convertView is returned as is, and it may be null.
			return convertView;
		}

		return stickerSearchGridItem;
	}

	public PCStickerSearchCursorLoader getCursorLoader() {
		return cursorLoader;
	}

	public void setCursorLoader(PCStickerSearchCursorLoader cursorLoader) {
		this.cursorLoader = cursorLoader;
	}
}
