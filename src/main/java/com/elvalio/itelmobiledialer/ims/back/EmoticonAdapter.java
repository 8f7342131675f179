/*
 * Grid adapter over a fixed array of emoticon codes. Each cell shows the rendered emoticon, and a
 * click listener bound for its position appends the raw code to the activity's input and closes
 * the emoticon popup.
 */
package com.elvalio.itelmobiledialer.ims.back;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.StringUtils;

/**
 * The emoticon grid; a tap appends the emoticon's code to the input.
 */
class EmoticonAdapter extends BaseAdapter {
	private final SendMessageActivity activity;
	private final Object[] emoticons;

	EmoticonAdapter(SendMessageActivity activity, Object[] emoticons) {
		this.activity = activity;
		// A null array gives an empty grid with a count of 0 instead of a crash.
		this.emoticons = emoticons == null ? new Object[0] : emoticons;
	}

	@Override
	public int getCount() {
		return emoticons.length;
	}

	@Override
	public Object getItem(int position) {
		return emoticons[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused as they are; only newly made cells get centered gravity.
		TextView cell = (TextView) convertView;
		if (cell == null) {
			cell = new TextView(activity);
			cell.setGravity(Gravity.CENTER);
		}
		// Items are turned into strings, so a null entry becomes the text "null".
		final String code = String.valueOf(emoticons[position]);
		cell.setText(StringUtils.replaceEmoticons(code));
		// The listener is replaced on every bind, because a recycled cell may now stand for a
		// different position.
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.messageInput.append(code);
				// After a pick, the popup closes only if it is showing; otherwise the tap just
				// appends the code.
				if (activity.emoticonPopup.isShowing()) {
					activity.emoticonPopup.dismiss();
				}
			}
		});
		return cell;
	}
}
