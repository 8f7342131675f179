package com.lorlato.android.ui.candystore;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.lorlato.android.candybox.CandyBox;
import com.lorlato.android.candybox.CandyBoxContent;
import com.lorlato.android.data.PCContent;
import com.lorlato.android.data.PCContentGroup;
import com.lorlato.android.utils.ImageSize;

import java.util.ArrayList;
import java.util.List;

/**
 * The HorizontalScrollView used for horizontally displaying either a list of
 * stickers or a list of stickerpacks.
 */
public class PCStickerHorizontalScrollView extends HorizontalScrollView {

	/**
	 * The mode decides which id and name a tap reports.
	 */
	public enum ContentModes {
		STICKERS, STICKER_PACKS;
	}

	public interface StickerHorizontalScrollViewListener {

		/**
		 * Called when a sticker thumbnail is tapped in this ScrollView
		 * 
		 * @param id
		 * @param name
		 */
		void onStickerTapped(PCStickerHorizontalScrollView view,
				PCStickerThumbnail tappedImage, String id, String name);

		/**
		 * Called when a sticker thumbnail has finished loading, regardless of
		 * whether the load is a success or fail.
		 * 
		 * @param loadSuccess
		 *            Whether the load was successful or not
		 */
		void onStickerLoaded(PCStickerHorizontalScrollView view,
				PCStickerThumbnail loadedImage, boolean loadSuccess);
	}

	private LinearLayout container;
	ContentModes contentMode;
	// External listener
	StickerHorizontalScrollViewListener listener;
	/**
	 * Raw pixel padding applied to all four sides of every thumbnail.
	 */
	private final int stickerPadding = 5;

	public ContentModes getContentMode() {
		return contentMode;
	}
	
	public StickerHorizontalScrollViewListener getListener() {
		return listener;
	}

	public void setListener(StickerHorizontalScrollViewListener listener) {
		this.listener = listener;
	}

	// Internal tap listener; listens to all stickers' tap events and pipes them
	// out to the external listener
	PCStickerThumbnail.TapListener onTapListener = new PCStickerThumbnail.TapListener() {

		@Override
		public void onTapped(PCStickerThumbnail tappedImage, String contentId,
				String contentName) {
			Log.d("LorlaToAndroidSDK", "tapped!");
			if (listener != null) {
				// In STICKERS mode the listener gets the sticker's own content id and name.
				if (contentMode == ContentModes.STICKERS) {
					listener.onStickerTapped(
							PCStickerHorizontalScrollView.this, tappedImage,
							contentId, contentName);
				} else if (contentMode == ContentModes.STICKER_PACKS) {
					// In STICKER_PACKS mode the listener gets the pack's group id and name
					// instead, so one callback serves both modes. With no mode set yet, taps are
					// dropped.
					String contentGroupId = tappedImage.getContentGroupId();
					String contentGroupName = tappedImage
							.getContentGroupName();
					listener.onStickerTapped(
							PCStickerHorizontalScrollView.this, tappedImage,
							contentGroupId, contentGroupName);
				}
			}
		}
	};

	// Internal load image listener; listens to all stickers' load events and
	// pipes them out to the external listener
	PCStickerThumbnail.LoadImageListener loadImageListener = new PCStickerThumbnail.LoadImageListener() {
		@Override
		public void onImageLoadSuccess(PCStickerThumbnail view, ImageSize size) {
			if (listener != null) {
				listener.onStickerLoaded(PCStickerHorizontalScrollView.this,
						view, true);
			}
		}

		@Override
		public void onImageLoadFail(PCStickerThumbnail view, ImageSize size) {
			if (listener != null) {
				listener.onStickerLoaded(PCStickerHorizontalScrollView.this,
						view, false);
			}
		}
	};

	public PCStickerHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public PCStickerHorizontalScrollView(Context context) {
		// All constructors chain into the three-argument one, so initialize runs exactly once
		// whichever is used.
		this(context, null);
	}

	public PCStickerHorizontalScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Loads stickers to display as thumbnails in this ScrollView
	 * 
	 * @param stickers
	 */
	public void loadStickers(List<PCContent> stickers) {
		// The mode is set and old thumbnails are removed before the empty check. A null or empty
		// list therefore clears the view instead of leaving the previous items.
		contentMode = ContentModes.STICKERS;
		container.removeAllViews();
		// When there are no stickers to be displayed
		if (stickers == null || stickers.size() <= 0) {
			return;
		}

		// Owned ids are fetched once per load, not once per sticker. The contains check below is a
		// linear scan for each sticker.
		List<String> purchasedStickerIdList = getAllPurchasedContentIds();
		Context context = getContext();

		for (int i = 0; i < stickers.size(); i++) {
			PCContent sticker = stickers.get(i);
			PCStickerThumbnail firstStickerThumbnail = PCStickerThumbnail
					.createNewThumbnail(context, container, sticker);
			firstStickerThumbnail.setPadding(stickerPadding, stickerPadding,
					stickerPadding, stickerPadding);
			// Loading starts before the thumbnail is attached. Each success or failure is reported
			// to the external listener through loadImageListener.
			firstStickerThumbnail.loadImageFromServer(ImageSize.MEDIUM,
					loadImageListener);
			firstStickerThumbnail.setOnTapListener(onTapListener);

			// Update the thumbnail with purchased status if applicable
			if (purchasedStickerIdList.contains(sticker.getContent_id())) {
				firstStickerThumbnail.displayAsPurchased();
			}
			container.addView(firstStickerThumbnail);
		}
	}

	/**
	 * Loads stickerpacks to display as thumbnails in this ScrollView
	 * 
	 * @param stickerPackList
	 */
	public void loadStickerPacks(List<PCContentGroup> stickerPackList) {
		contentMode = ContentModes.STICKER_PACKS;
		container.removeAllViews();
		// When there are no stickerpacks to be displayed
		if (stickerPackList == null || stickerPackList.size() <= 0) {
			return;
		}

		List<String> purchasedStickerIdList = getAllPurchasedContentIds();
		Context context = getContext();

		for (int i = 0; i < stickerPackList.size(); i++) {
			final PCContentGroup stickerPack = stickerPackList.get(i);
			PCStickerThumbnail firstStickerThumbnail = PCStickerThumbnail
					.createNewThumbnail(context, container, stickerPack);
			// Set price as IAB price if necessary.
			if(stickerPack.getPurchase_option().equals("in_app_billing")) {
				firstStickerThumbnail.setIABPrice(stickerPack.getIABPrice());
			}
			firstStickerThumbnail.setPadding(stickerPadding, stickerPadding,
					stickerPadding, stickerPadding);
			firstStickerThumbnail.loadImageFromServer(ImageSize.MEDIUM,
					loadImageListener);
			firstStickerThumbnail.setOnTapListener(onTapListener);

			// Update the thumbnail with purchased status if applicable
			if (stickerPack.isPurchased(purchasedStickerIdList)) {
				firstStickerThumbnail.displayAsPurchased();
			}
			container.addView(firstStickerThumbnail);
		}
	}

	private void initialize(Context context) {
		// HorizontalScrollView takes a single direct child, so all thumbnails go into this one
		// row. WRAP_CONTENT width lets the row grow past the view's width and scroll.
		container = new LinearLayout(context);
		container.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container);
	}

	/*
	 * Look into CandyBox, return list of all candy owned by current user
	 */
	private List<String> getAllPurchasedContentIds() {
        // A null result from the service counts as nothing purchased. The method returns an empty
        // list, never null.
        final List<CandyBoxContent> myStores = CandyBox.getInstance().getCandyBoxService()
                .fetchPurchasedContentForCurrentUser();
        List<String> result = new ArrayList<String>();
        if (myStores != null) {
            for (CandyBoxContent content : myStores) {
                result.add(content.getContentId());
            }
        }
        return result;
    }
}
