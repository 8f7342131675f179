/*
 * Adapter over the items list that shows one store thumbnail per sticker. Recycled views are
 * reused: each bind sets the content again and starts a medium-size image load from the server.
 */
package com.elvalio.itelmobiledialer.ims.stickers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorlato.android.data.PCContent;
import com.lorlato.android.ui.candystore.PCStickerThumbnail;
import com.lorlato.android.utils.ImageSize;

import java.util.ArrayList;
import java.util.List;

/**
 * The stickers of a group, as store thumbnails.
 */
class StickerContentsAdapter extends BaseAdapter {
	private final StickerGroupDetailsActivity activity;
	/**
	 * Callers fill this list directly; the adapter itself never changes it or calls
	 * notifyDataSetChanged.
	 */
	public List<PCContent> items = new ArrayList<PCContent>();

	StickerContentsAdapter(StickerGroupDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public PCContent getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is; a new thumbnail is created only when there is
		// nothing to recycle.
		PCStickerThumbnail thumbnail = (PCStickerThumbnail) convertView;
		if (thumbnail == null) {
			thumbnail = PCStickerThumbnail.createNewThumbnail(activity, parent, items.get(position));
		}
		// Set on every bind, so a reused thumbnail shows the sticker for its new position and not
		// its old one.
		thumbnail.setContent(items.get(position));
		thumbnail.loadImageFromServer(ImageSize.MEDIUM, null);
		return thumbnail;
	}
}
