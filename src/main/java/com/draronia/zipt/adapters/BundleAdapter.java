/*
 * Displays a list of ZiptBundle rows. setData replaces the whole list and redraws it, and each row
 * inflates item_bundle and fills four text views. Empty fields become blank text rather than a
 * bare suffix or symbol.
 */
package com.draronia.zipt.adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draronia.zipt.R;
import com.draronia.zipt.database.models.ZiptBundle;
import com.draronia.zipt.extendables.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the bundles the server offers: name, minutes, period and price.
 */
public class BundleAdapter extends RecyclerView.Adapter<BundleAdapter.ViewHolder> {

    private Context context;
    /**
     * Starts empty, so the count is 0 until setData is called.
     */
    private List<ZiptBundle> data = new ArrayList<>();

    public BundleAdapter(Context context, FragmentManager fragmentManager, BaseActivity activity) {
        this.context = context;
    }

    public void setData(List<ZiptBundle> bundles) {
        // A null list becomes an empty one; a non-null list is kept as passed, not copied.
        data = bundles != null ? bundles : new ArrayList<ZiptBundle>();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_bundle, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ZiptBundle bundle = data.get(position);
        holder.tvName.setText(bundle.getName());
        // Minutes "60" show as "60" followed directly by the keyMinutes text, with no space added.
        holder.tvMinutes.setText(TextUtils.isEmpty(bundle.getMinutes()) ? ""
                : String.format("%s%s", bundle.getMinutes(), context.getString(R.string.keyMinutes)));
        holder.tvPeriod.setText(TextUtils.isEmpty(bundle.getPeriod()) ? "" : bundle.getPeriod());
        // A price of "4.99" shows as "$4.99".
        holder.tvPrice.setText(TextUtils.isEmpty(bundle.getPrice()) ? "" : String.format("$%s", bundle.getPrice()));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the four views once per row view, so binding only sets text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvMinutes;
        TextView tvPeriod;
        TextView tvPrice;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_bundle_name);
            tvMinutes = (TextView) itemView.findViewById(R.id.tv_bundle_minutes);
            tvPeriod = (TextView) itemView.findViewById(R.id.tv_bundle_period);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_bundle_price);
        }
    }
}
