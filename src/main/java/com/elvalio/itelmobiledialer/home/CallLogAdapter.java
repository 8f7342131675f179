/*
 * Feeds a RecyclerView with one platform two-line row for each call entry of the details screen.
 * The first line shows a direction symbol and the call's date and time in the device's format. The
 * second line shows the call-duration label followed by the elapsed time.
 */
package com.elvalio.itelmobiledialer.home;

import android.provider.CallLog;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.databaseentry.TimeEntry;
import com.draronia.zipt.R;

import java.util.ArrayList;

/**
 * One row per call of the number: direction and date on the first line, duration on the second.
 */
class CallLogAdapter extends RecyclerView.Adapter<CallLogAdapter.ViewHolder> {
	private final CallLogDetailsActivity activity;
	private final ArrayList<TimeEntry> entries;

	CallLogAdapter(CallLogDetailsActivity activity, ArrayList<TimeEntry> entries) {
		this.activity = activity;
		// A null list is replaced by an empty one, so getItemCount returns 0 instead of failing.
		this.entries = entries == null ? new ArrayList<TimeEntry>() : entries;
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView when;
		final TextView duration;

		ViewHolder(View view) {
			super(view);
			// text1 and text2 are the two TextViews of android.R.layout.simple_list_item_2, the
			// layout inflated below.
			when = (TextView) view.findViewById(android.R.id.text1);
			duration = (TextView) view.findViewById(android.R.id.text2);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		TimeEntry entry = entries.get(position);
		String direction;
		if (entry.type == CallLog.Calls.INCOMING_TYPE) {
			direction = "\u2199 ";
		} else if (entry.type == CallLog.Calls.MISSED_TYPE) {
			direction = "\u2716 ";
		} else {
			direction = "\u2197 ";
		}
		holder.when.setText(direction + DateUtils.formatDateTime(activity, entry.time,
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
		// formatElapsedTime reads the value as seconds: 125 gives "02:05" and 3725 gives
		// "1:02:05".
		holder.duration.setText(activity.getString(R.string.call_duration) + DateUtils.formatElapsedTime(entry.duration));
	}

	@Override
	public int getItemCount() {
		return entries.size();
	}
}
