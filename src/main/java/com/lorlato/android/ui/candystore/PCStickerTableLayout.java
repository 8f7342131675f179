/*
 * Lays out a list of stickers as a table, with numberOfColumns thumbnails in each row. Column
 * count and spacing come from XML attributes at construction, or from the setters. Each
 * loadStickers call rebuilds the rows from scratch. Thumbnails load medium images, show or hide
 * their price badge, get a purchased mark from ids fetched once at construction, and send taps to
 * the listener with this table as the source.
 */
package com.lorlato.android.ui.candystore;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.lorlato.android.candybox.CandyBox;
import com.lorlato.android.candybox.CandyBoxContent;
import com.lorlato.android.data.PCContent;
import com.lorlato.android.ui.R;
import com.lorlato.android.utils.ImageSize;

import java.util.ArrayList;
import java.util.List;

public class PCStickerTableLayout extends TableLayout {
	private Context context;
	
	
	private boolean showStickerPrice = true;
	private int numberOfColumns = 4;
	private float verticalSpacing = 0.0f;
	private float horizontalSpacing = 0.0f;
	
	private List<String> purchasedContentIds;
	
	public static interface StickerTableListener {
		public void onStickerTapped(PCStickerTableLayout stickerTable, PCStickerThumbnail stickerThumbnail, String contentId, String title);
	}
	
	StickerTableListener listener;
	
	public boolean isShowingStickerPrice() {
		return showStickerPrice;
	}
	/**
	 * Takes effect on the next loadStickers call; thumbnails already shown keep their price
	 * visibility.
	 */
	public void setShowStickerPrice(boolean showStickerPrice) {
		this.showStickerPrice = showStickerPrice;
	}
	public int getNumberOfColumns() {
		return numberOfColumns;
	}
	public void setNumberOfColumns(int numberOfColumns) {
		// Read on each pass of loadStickers; zero or a negative value never equals the count, so
		// every sticker goes into a single row.
		this.numberOfColumns = numberOfColumns;
	}
	public float getVerticalSpacing() {
		return verticalSpacing;
	}
	public void setVerticalSpacing(float verticalSpacing) {
		this.verticalSpacing = verticalSpacing;
	}
	public float getHorizontalSpacing() {
		return horizontalSpacing;
	}
	public void setHorizontalSpacing(float horizontalSpacing) {
		this.horizontalSpacing = horizontalSpacing;
	}
	
	public void setListener(StickerTableListener listener) {
		this.listener = listener;
	}

	
	/**
	 * Passes thumbnail taps on with this table as the source, and ignores them when no listener is
	 * set.
	 */
	PCStickerThumbnail.TapListener stickerTapListener = new PCStickerThumbnail.TapListener() {
		
		@Override
		public void onTapped(PCStickerThumbnail stickerThumbnail, String contentId, String title) {
			if (listener != null) {
				listener.onStickerTapped(PCStickerTableLayout.this, stickerThumbnail, contentId, title);
			}
		}
	};
	
	public PCStickerTableLayout(Context context) {
		this(context, null);
	}

	public PCStickerTableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// With null attrs, as from the one-argument constructor, the field defaults stay in place.
		loadCustomAttributeSet(context, attrs);

		this.context = context;
		initialize(context);
	}

	private void loadCustomAttributeSet(Context context, AttributeSet attrs) {
		if (attrs != null) {
			// The TypedArray must be recycled once the values are read, which happens below.
			TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.PCStickerTableLayout);
			
			// The fallback of 4 matches the field default, so a missing attribute leaves the
			// column count unchanged.
			numberOfColumns = attrsArray.getInteger(R.styleable.PCStickerTableLayout_numColumns, 4);
			verticalSpacing = attrsArray.getDimension(R.styleable.PCStickerTableLayout_verticalSpacing, 0.0f);
			horizontalSpacing = attrsArray.getDimension(R.styleable.PCStickerTableLayout_horizontalSpacing, 0.0f);
			attrsArray.recycle();
		}
	}

	private void initialize(Context context) {
		// Fills purchasedContentIds before loadStickers can use it; a null service result leaves
		// an empty list.
		getAllPurchasedContentIds();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	public void loadStickers(List<PCContent> stickers) {
		
		// Clears the previous rows first, so a null or empty list leaves the table empty.
		removeAllViews();
		
		if (stickers != null) {
			int count = 0;
			if (stickers.size() <= 0) {
				return;
			}
			
			// The first row is added before the loop, so a sticker always has a row to go into.
			TableRow currentRow = createNewRow();
			addView(currentRow);
			
			for (int i = 0; i < stickers.size(); i++) {
				PCContent content = stickers.get(i);
				
				// The row is passed only so the inflated view gets row layout params; it is not
				// attached, which is why currentRow.addView follows.
				PCStickerThumbnail thumbnail = PCStickerThumbnail.createNewThumbnail(context, currentRow, content);
				
				if (showStickerPrice) {
					thumbnail.getStickerPriceFrame().setVisibility(View.VISIBLE);
				} else {
					thumbnail.getStickerPriceFrame().setVisibility(View.INVISIBLE);
				}
				
				thumbnail.setOnTapListener(stickerTapListener);
				
				// The params come from the TableRow parent, and TableRow.LayoutParams extends
				// LinearLayout.LayoutParams, so this cast holds.
				LinearLayout.LayoutParams thumbnailParams = (LinearLayout.LayoutParams) thumbnail.getLayoutParams();
				thumbnailParams.gravity = Gravity.CENTER_HORIZONTAL;
				
				thumbnail.loadImageFromServer(ImageSize.MEDIUM, null);
				
				// The purchased tick replaces the price text, so it is applied only when prices
				// are shown.
				if (showStickerPrice) {
					if (purchasedContentIds.contains(content.getContent_id())) {
						thumbnail.displayAsPurchased();
					}
				}
				
				currentRow.addView(thumbnail);
				count++;
				
				// With 4 columns and 9 stickers the rows hold 4, 4 and 1; with 8 stickers a new
				// empty row is added after the eighth.
				if (count == numberOfColumns) {
					count = 0;
					currentRow = createNewRow();
					addView(currentRow);
				}
			}
			
		} else {
			return;
		}
	}
	
	private TableRow createNewRow() {
		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		TableRow row = new TableRow(context);
		row.setLayoutParams(layoutParams);
		return row;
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
