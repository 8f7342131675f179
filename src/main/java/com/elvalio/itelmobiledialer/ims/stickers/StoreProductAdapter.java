/*
 * RecyclerView adapter over ProductItem rows. Each row is the platform's two-line list item, with
 * the coin count and a coin icon on top and the store's price text below. A tap on a row calls the
 * activity's purchaseCurrency with that pack's product details.
 */
package com.elvalio.itelmobiledialer.ims.stickers;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per coin pack: the coins and the price. A tap buys it.
 */
class StoreProductAdapter extends RecyclerView.Adapter<StoreProductAdapter.ViewHolder> {
	private final StoreCurrencyPurchaseActivity activity;
	/**
	 * Callers fill and order this list themselves; the adapter only reads it.
	 */
	public List<ProductItem> items = new ArrayList<ProductItem>();

	StoreProductAdapter(StoreCurrencyPurchaseActivity activity) {
		this.activity = activity;
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView coins;
		final TextView price;

		ViewHolder(View view) {
			super(view);
			coins = (TextView) view.findViewById(android.R.id.text1);
			price = (TextView) view.findViewById(android.R.id.text2);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// text1 and text2 of simple_list_item_2 are the two views that ViewHolder looks up.
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final ProductItem item = items.get(position);
		holder.coins.setText(String.valueOf(item.skuNumber));
		// The coin icon sits in the right-hand drawable slot, after the number.
		holder.coins.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.draronia.zipt.R.drawable.ic_zipt_coin_small, 0);
		holder.price.setText(item.details.getPrice());
		// The listener is set again on every bind, so a recycled row buys the item it currently
		// shows; item is final so the listener can capture it.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.purchaseCurrency(item.details);
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
