/*
 * Backs the number list of the single-pane details activity. Each row shows a ContactEntry's
 * number above its label. Tapping a row stores the number in the activity's numberDigits, finds
 * the IM button inside the activity's options layout and shows it only for subscribed entries,
 * reveals that layout, and makes the number list unclickable. The activity's fields are shared
 * state written directly from here.
 */
package com.elvalio.itelmobiledialer.phonebook.back;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.databaseentry.ContactEntry;

import java.util.ArrayList;

/**
 * One row per phone number of the contact (single-pane details). A tap picks the number and opens the options row;
 * IM is offered only for app users.
 */
class PhoneNumberAdapter2 extends BaseAdapter {
	private final ShowDetailsActivity activity;
	private final Context context;
	private final ArrayList<ContactEntry> entries;

	PhoneNumberAdapter2(ShowDetailsActivity activity, Context context, ArrayList<ContactEntry> entries) {
		this.activity = activity;
		this.context = context;
		// A null list becomes an empty one, so getCount and getView need no null checks.
		this.entries = entries == null ? new ArrayList<ContactEntry>() : entries;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public ContactEntry getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row keeps its inflated layout; only the texts and the listener are replaced
		// below.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		final ContactEntry entry = entries.get(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(entry.number);
		((TextView) view.findViewById(android.R.id.text2)).setText(entry.label);
		// The listener is replaced on every bind, so a recycled row always acts on the entry it
		// now shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.numberDigits = entry.number;
				// The IM button is looked up inside the options layout on each tap, because the
				// activity holds no field for it.
				activity.optionsLayout.findViewById(com.draronia.zipt.R.id.ims_button).setVisibility(entry.subscribed ? View.VISIBLE : View.GONE);
				activity.optionsLayout.setVisibility(View.VISIBLE);
				activity.phoneNumberList.setClickable(false);
			}
		});
		return view;
	}
}
