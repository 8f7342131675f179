/*
 * Grid cell view that holds one search result, its thumbnail view and its position in the grid,
 * with a factory for a cell carrying only data.
 */
package com.lorlato.android.ui.candystore;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lorlato.android.data.IPCData;

public class PCStickerSearchGridItem extends LinearLayout {
	public IPCData data;
	public PCStickerThumbnail stickerThumbnail;
	public static final int UNKNOWN_POSITION = -1;
	public int position = UNKNOWN_POSITION;

	public PCStickerSearchGridItem(Context context) {
		this(context, null);
	}
	
	public static PCStickerSearchGridItem createBlankItemWithData(Context context, IPCData data) {
		PCStickerSearchGridItem blankItem = new PCStickerSearchGridItem(context);
		// Only data is set here; stickerThumbnail stays null and the position stays unknown.
		blankItem.position = UNKNOWN_POSITION;
		blankItem.data = data;
		return blankItem;
	}
	
	public PCStickerSearchGridItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
