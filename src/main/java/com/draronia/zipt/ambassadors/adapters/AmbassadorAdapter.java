/*
 * Shows a row of ambassador avatars, in a small or regular layout, and tracks the selected one
 * through the isSelected flag on each Ambassador. A tap on a row's button calls setSelected. That
 * clears every flag, marks the tapped item, redraws the list and reports the item to the listener.
 * setData carries selections over to a new list by matching ids. refreshData prunes the list
 * against the followed-ambassador ids stored on GlobalMe and then reports the first remaining
 * item.
 */
package com.draronia.zipt.ambassadors.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.draronia.zipt.R;
import com.draronia.zipt.ambassadors.models.Ambassador;
import com.draronia.zipt.database.models.GlobalMe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AmbassadorAdapter extends RecyclerView.Adapter<AmbassadorAdapter.ViewHolder> {

    private ArrayList<Ambassador> data = new ArrayList<>();
    /**
     * Read only in onCreateViewHolder, so it must be set before rows are first created; holders
     * that already exist keep the layout they were inflated with.
     */
    private boolean isSmall = false;
    private OnAmbassadorClickListener onAmbassadorClick;

    public AmbassadorAdapter(OnAmbassadorClickListener onAmbassadorClick) {
        this.onAmbassadorClick = onAmbassadorClick;
    }

    public void setIsSmall(boolean isSmall) {
        this.isSmall = isSmall;
    }

    public ArrayList<Ambassador> getData() {
        return data;
    }

    /**
     * Copies selection from the current list onto the incoming one by id: each old entry marked
     * selected marks every new entry with an equal id. Flags are only set here and never cleared,
     * so new entries that are already selected stay selected. Example: old [A selected, B] and new
     * [B, A2], where A2 has A's id, leaves A2 selected. The incoming list is then held by
     * reference, not copied.
     */
    public void setData(ArrayList<Ambassador> data) {
        if (this.data != null && !this.data.isEmpty()) {
            for (Ambassador amb : this.data ) {
                for (int i = 0 ; i < data.size() ; i++) {
                    if (amb.getId().equals(data.get(i).getId())) {
                        if (amb.isSelected)
                            data.get(i).isSelected = true;
                    }
                }
            }
        }
        this.data = data;
        notifyDataSetChanged();
    }

    public void refreshData() {
        // The stored value is read as a bracketed, comma-separated id list: "[a, b]" loses its
        // brackets and splits on commas with any surrounding whitespace into a and b. A null or
        // empty value leaves the list untouched.
        String amb = GlobalMe.getMe().getAmbassadors();
        if (!TextUtils.isEmpty(amb)) {
            amb = amb.replace("[", "").replace("]", "");
            List<String> items = Arrays.asList(amb.split("\\s*,\\s*"));
            // Pruning runs when the id count differs from the list size or a listed ambassador
            // is no longer followed. Otherwise the list is left as is.
            boolean changed = items.size() != data.size();
            for (Ambassador listed : data) {
                if (!items.contains(listed.getId())) {
                    changed = true;
                }
            }
            if (changed) {
                // Removing through the iterator lets entries be dropped during the walk without a
                // ConcurrentModificationException.
                Iterator<Ambassador> iterator = data.iterator();
                while (iterator.hasNext()) {
                    Ambassador ambassador = iterator.next();
                    if (!items.contains(ambassador.getId())) {
                        iterator.remove();
                    }
                }
                notifyDataSetChanged();

                // The first remaining item is reported but its isSelected flag is not set. This
                // also runs when only the sizes differ: ids [a, b, c] against list [a, b] removes
                // nothing, yet the list redraws and a is reported.
                if (onAmbassadorClick != null && !data.isEmpty()) {
                    onAmbassadorClick.onClick(getItem(0));
                }

            }
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return isSmall ?
                new ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_ambassador_avatar_small, parent, false)) :
                new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_ambassador_avatar, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Ambassador getItem(int position) {
        return data.get(position);
    }

    /**
     * Returns the first ambassador whose flag is set, or null when none is.
     */
    public Ambassador getSelected() {
        for (Ambassador ambassador : data) {
            if (ambassador.isSelected) {
                return ambassador;
            }
        }
        return null;
    }

    /**
     * Throws if position is outside the list, because getItem indexes it directly. The list is
     * redrawn before the listener runs, so the new highlight shows even if the listener changes
     * the data.
     */
    public void setSelected(int position) {
        for (Ambassador ambassador : data) {
            ambassador.isSelected = false;
        }
        getItem(position).isSelected = true;
        notifyDataSetChanged();
        if (onAmbassadorClick != null) {
            onAmbassadorClick.onClick(getItem(position));
        }
    }

    public interface OnAmbassadorClickListener {
        void onClick(Ambassador ambassador);
    }

    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private ImageView ivAvatar;
        private Button btItem;
        /**
         * Position captured at bind time; a tap passes it to setSelected.
         */
        private int position;

        public ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = (ImageView) itemView.findViewById(R.id.avatar_ambassador);
            btItem = (Button) itemView.findViewById(R.id.bt_item_button);
            // Only the button inside the item takes clicks, not the whole item view.
            btItem.setOnClickListener(this);
        }

        public void bindView(int position) {
            this.position = position;
            // Clearing the bitmap first keeps a recycled holder from showing the previous
            // ambassador's avatar while the new image loads.
            ivAvatar.setImageBitmap(null);
            Ambassador ambassador = getItem(position);
            ImageLoader.getInstance().displayImage(ambassador.image_url, ivAvatar);
        }

        @Override
        public void onClick(View v) {
            setSelected(position);
        }
    }
}
