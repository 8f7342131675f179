/*
 * Shows LifeProgress items as RecyclerView cards. setProgress stores the list, taking null as
 * empty, and onBindViewHolder copies one item's texts and progress number into the holder's views.
 * setProgress only swaps the list; the rows change on screen once the adapter is notified or first
 * laid out.
 */
package com.draronia.zipt.adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draronia.zipt.R;
import com.draronia.zipt.models.LifeProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * Loyalty cards of the Discover tab: the credits earned so far, what to do for them, and a
 * progress bar (percent; 100 = done, marked with a check).
 */
public class LifeProgressAdapter extends RecyclerView.Adapter<LifeProgressAdapter.ViewHolder> {

    private Context context;
    private List<LifeProgress> progress = new ArrayList<>();

    public LifeProgressAdapter(Context context, FragmentManager fragmentManager) {
        this.context = context;
    }

    public void setProgress(List<LifeProgress> progress) {
        this.progress = progress != null ? progress : new ArrayList<LifeProgress>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_life_progress, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LifeProgress item = progress.get(position);
        // The primary text gets a leading dollar sign, so 5 shows as $5.
        holder.tvPrimary.setText(String.format("$%s", item.primaryText));
        holder.tvSecondary.setText(item.secondaryText);
        // The number is clamped to 0..100 before use: 130 becomes 100 and -5 becomes 0. So the
        // check appears from 100 on, and the bar never leaves its range.
        int percent = Math.max(0, Math.min(100, item.progressNum));
        holder.pbProgress.setProgress(percent);
        // INVISIBLE rather than GONE keeps the check's space, so a card keeps the same layout
        // whether it is done or not.
        holder.ivCheck.setVisibility(percent >= 100 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return progress.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvPrimary;
        TextView tvSecondary;
        ProgressBar pbProgress;
        ImageView ivCheck;

        ViewHolder(View itemView) {
            super(itemView);
            tvPrimary = (TextView) itemView.findViewById(R.id.tv_primary);
            tvSecondary = (TextView) itemView.findViewById(R.id.tv_secondary);
            pbProgress = (ProgressBar) itemView.findViewById(R.id.pb_progress);
            ivCheck = (ImageView) itemView.findViewById(R.id.img_check);
        }
    }
}
