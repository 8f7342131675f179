/*
 * Adapter for MorePageActivity's grid of MenuItem2 cells. Each cell is a plain TextView with the
 * icon drawn above its label, sized as a columnWidth square. Item ids are simply list positions.
 */
package com.elvalio.itelmobiledialer.dialer.back;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Icon-over-label cells, columnWidth wide; a tap runs the item's action.
 */
class MenuAdapter extends BaseAdapter {
	private final MorePageActivity activity;
	private final ArrayList<MenuItem2> items;

	MenuAdapter(MorePageActivity activity, ArrayList<MenuItem2> items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public MenuItem2 getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) convertView;
		// Size is set only when a cell is first made; recycled cells keep it, so a later
		// columnWidth change affects only new cells.
		if (cell == null) {
			cell = new TextView(activity);
			cell.setGravity(Gravity.CENTER);
			cell.setLayoutParams(new AbsListView.LayoutParams(activity.columnWidth, activity.columnWidth));
		}
		final MenuItem2 item = items.get(position);
		cell.setText(item.titleId);
		cell.setCompoundDrawablesWithIntrinsicBounds(0, item.iconId, 0, 0);
		// The listener is replaced on every bind, so a recycled cell runs the action of the item
		// it now shows, not the one it showed before.
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MorePageActivity.handleMenuAction(activity, item.action);
			}
		});
		return cell;
	}
}
