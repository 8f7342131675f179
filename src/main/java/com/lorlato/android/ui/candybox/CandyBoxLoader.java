/*
 * Supplies sticker items for a grid backed by CandyBoxAdapter, following the smoothie
 * SimpleItemLoader contract. getItemParams reads a CandyBoxContent at an adapter position,
 * loadItem turns it into a PicoSticker by round-tripping its JSON, and displayItem places that
 * sticker into the row view. Click and long-click listeners are static, so one pair applies to
 * every row shown by any instance.
 */
package com.lorlato.android.ui.candybox;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;

import com.lorlato.android.candybox.CandyBoxContent;
import com.lorlato.android.candybox.PicoSticker;
import com.lorlato.android.ui.R;
import com.lorlato.android.utils.ImageSize;

import org.lucasr.smoothie.SimpleItemLoader;

public class CandyBoxLoader extends SimpleItemLoader<CandyBoxContent, PicoSticker> {
	private static final String LOGTAG = "CandyboxLoader";
	private final Context mContext;
	
	public static View.OnClickListener mClickListener = null; // Holds the click listener to be applied to each displayed item view
	private static View.OnLongClickListener mLongClickListener = null;
	
	public static View.OnClickListener getmClickListener() {
		return mClickListener;
	}

	public static void setOnClickListener(View.OnClickListener mClickListener) {
		CandyBoxLoader.mClickListener = mClickListener;
	}
	
	public static View.OnLongClickListener getLongClickListener() {
		return mLongClickListener;
	}

	public static void setLongClickListener(View.OnLongClickListener longClickListener) {
		CandyBoxLoader.mLongClickListener = longClickListener;
	}

	public CandyBoxLoader(Context context) {
		this.mContext = context;
	}
	
	
	@Override
	public PicoSticker loadItemFromMemory(CandyBoxContent params) {
		// Memory loading takes the same path as loadItem, so the sticker is built on the calling
		// thread.
		return this.loadItem(params);
	}

	@Override
	public CandyBoxContent getItemParams(Adapter adapter, int position) {
		// The adapter's getItem must return CandyBoxContent, as CandyBoxAdapter does, or this cast
		// fails.
		return (CandyBoxContent) adapter.getItem(position);
	}

	@Override
	public PicoSticker loadItem(CandyBoxContent params) {
		
		Log.d(LOGTAG, "loadItem -- content id ="+params.getContentId());
		return PicoSticker.createFromJSONString(params.toJSONString());
	}

	@Override
	public void displayItem(View view, PicoSticker pcSticker, boolean isFlinging) {
		
		if (pcSticker != null) {
			FrameLayout container = (FrameLayout)view.findViewById(R.id.PCPanelGridLayout);
			// The row layout must contain PCPanelGridLayout, as layout_input_panel_grid_item is
			// expected to.
			// Any PicoSticker already in the container is removed before the new one is added.
			for (int i = ((ViewGroup)container).getChildCount() - 1; i >= 0; i--) {
				// Iterates backward so a removal does not shift indices still to be checked;
				// children that are not stickers stay.
				if (((ViewGroup)container).getChildAt(i) instanceof PicoSticker) {
					((ViewGroup)container).removeViewAt(i);
				}
			}
			container.addView(pcSticker);
			pcSticker.setDesiredHeight(75);
			pcSticker.setDesiredWidth(75);
			
			// Load the sticker image
			pcSticker.loadImageFromServer(ImageSize.SMALL);
			
			// Apply click listener to the item view
			if (mClickListener != null) {
				// Listeners are read at display time, so later changes affect only rows displayed
				// afterwards.
				view.setOnClickListener(mClickListener);
			}
			
			if (mLongClickListener != null) {
				view.setOnLongClickListener(mLongClickListener);
			}
			
			// Relies on the tag being the ViewHolder set in CandyBoxAdapter.getView; recording the
			// sticker there keeps the row's reference to what it shows.
			CandyBoxAdapter.ViewHolder viewHolder = (CandyBoxAdapter.ViewHolder)view.getTag();
			viewHolder.picoSticker = pcSticker;
		}
	}

}
