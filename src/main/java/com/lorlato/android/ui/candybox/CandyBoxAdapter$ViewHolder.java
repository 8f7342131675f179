package com.lorlato.android.ui.candybox;

import com.lorlato.android.candybox.PicoSticker;

public class CandyBoxAdapter$ViewHolder {
	/**
	 * Set by CandyBoxLoader.displayItem each time a sticker is shown. It is null until then.
	 */
	public PicoSticker picoSticker;	// Used to hold the sticker shown in this row
	
	final CandyBoxAdapter adapter;
	
	// Used to hold the adapter associated with this view holder
	public CandyBoxAdapter$ViewHolder(CandyBoxAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
