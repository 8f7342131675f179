/*
 * Shows sticker search results in a grid through the smoothie SimpleItemLoader. The adapter's
 * IPCData items are the load parameters and the load result, with nothing changed. The real work
 * is in displayItem, which binds each item to the grid cell's thumbnail, marks purchased items and
 * sends taps to the registered listener. Purchased content ids are read once in the constructor
 * and then kept for the life of the loader.
 */
package com.lorlato.android.ui.candystore;

import android.content.Context;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;

import com.lorlato.android.candybox.CandyBox;
import com.lorlato.android.candybox.CandyBoxContent;
import com.lorlato.android.data.IPCData;
import com.lorlato.android.data.PCContent;
import com.lorlato.android.data.PCContentGroup;
import com.lorlato.android.utils.ImageSize;

import java.util.ArrayList;
import java.util.List;

import org.lucasr.smoothie.SimpleItemLoader;

public class PCStickerSearchLoader extends SimpleItemLoader<IPCData, IPCData> {
	
	private final int CACHE_MAX_SIZE = 2048;
	private final LruCache<IPCData, PCStickerSearchGridItem> mCache = new LruCache<IPCData, PCStickerSearchGridItem>(CACHE_MAX_SIZE);
	
	private final Context mContext;
	
	/**
	 * Holds the ids of the current user's purchased content, read once at construction, so a
	 * purchase made later only shows after a new loader is built.
	 */
	private List<String> purchasedContentIds;
	
	public static interface StickerSearchLoaderListener {
		public void onStickerTapped(PCStickerSearchLoader searchLoader, PCStickerThumbnail stickerThumbnail, String contentId, String title);
	}
	
	StickerSearchLoaderListener listener;
	public void setListener(StickerSearchLoaderListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Passes each thumbnail tap on with this loader as the source, and drops the tap when no
	 * listener has been set.
	 */
	PCStickerThumbnail.TapListener stickerTapListener = new PCStickerThumbnail.TapListener() {
		
		@Override
		public void onTapped(PCStickerThumbnail stickerThumbnail, String contentId, String title) {
			if (listener != null) {
				listener.onStickerTapped(PCStickerSearchLoader.this, stickerThumbnail, contentId, title);
			}
		}
	};
	
	public PCStickerSearchLoader(Context context) {
		mContext = context;
		// Runs before any displayItem call, so purchasedContentIds is never null there; it becomes
		// an empty list if the service returns null.
		getAllPurchasedContentIds();
	}
	
	@Override
	public IPCData loadItemFromMemory(IPCData params) {
		Log.d("LorlaToAndroidSDK", "loadItemFromMemory, IPCData: " + params);
		// The data is already in memory as the adapter item, so there is nothing to load; the
		// image itself is fetched in displayItem.
		return params;
	}

	@Override
	public IPCData loadItem(IPCData params) {
		Log.d("LorlaToAndroidSDK", "loadItem, IPCData: " + params);
		return params;
	}

	@Override
	public IPCData getItemParams(Adapter adapter, int position) {
		// Adapter items must be IPCData, or this cast throws ClassCastException.
		return (IPCData) adapter.getItem(position);
	}

	@Override
	public void displayItem(View view, IPCData result, boolean fromMemory) {
		Log.d("LorlaToAndroidSDK", "[PCStickerSearchLoader.displayItem]");
		if (result == null) {
            Log.d("LorlaToAndroidSDK", "null result object received!");
            return;
        }
		
		// The grid's views must be PCStickerSearchGridItem instances for this cast to hold.
		PCStickerSearchGridItem gridItem = (PCStickerSearchGridItem) view;
		PCStickerThumbnail thumbnail = gridItem.stickerThumbnail;
		
		if (!result.isContentGroup()) {
			PCContent content = (PCContent) result;
			thumbnail.setContent(content);
			if (purchasedContentIds.contains(content.getContent_id())) {
				thumbnail.displayAsPurchased();
			}
        } else {
			PCContentGroup contentGroup = (PCContentGroup) result;
			// A group shows its first content's image; setContentGroup runs after setContent so
			// that the group's price and pack styling replace the sticker styling that setContent
			// applies.
			thumbnail.setContent(contentGroup.firstContent());
			thumbnail.setContentGroup(contentGroup);
			if (contentGroup.isPurchased(this.purchasedContentIds)) {
				thumbnail.displayAsPurchased();
			}
        }
		
		thumbnail.setOnTapListener(stickerTapListener);
		
		// Starts the small image download with no callback; the thumbnail shows its progress bar
		// until the download ends.
		thumbnail.loadImageFromServer(ImageSize.SMALL, null);
	}
	
	private PCStickerSearchGridItem createBlankSearchGridItem(IPCData itemParams) {
		return PCStickerSearchGridItem.createBlankItemWithData(mContext, itemParams);
	}
	
	private void getAllPurchasedContentIds() {
		List<CandyBoxContent> candyBoxContents = CandyBox.getInstance().getCandyBoxService().fetchPurchasedContentForCurrentUser();
		purchasedContentIds = new ArrayList<String>();
		if (candyBoxContents != null) {
			for (CandyBoxContent candyBoxContent : candyBoxContents) {
				purchasedContentIds.add(candyBoxContent.getContentId());
			}
		}
	}

}
