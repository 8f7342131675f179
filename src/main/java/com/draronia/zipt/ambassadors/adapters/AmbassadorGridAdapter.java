/*
 * Shows ambassadors in a grid with avatar, name and a marker for new ones. A tap marks the tapped
 * item as the only selected one and reports it to the listener. Selection lives in the isSelected
 * flag on the Ambassador objects themselves, so anyone holding the same objects sees it.
 */
package com.draronia.zipt.ambassadors.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.draronia.zipt.R;
import com.draronia.zipt.ambassadors.models.Ambassador;

import java.util.ArrayList;

public class AmbassadorGridAdapter extends RecyclerView.Adapter<AmbassadorGridAdapter.ViewHolder> {

    private ArrayList<Ambassador> ambassadors = new ArrayList<>();
    private OnAmbassadorClickListener onAmbassadorClick;

    public AmbassadorGridAdapter(OnAmbassadorClickListener onAmbassadorClick) {
        this.onAmbassadorClick = onAmbassadorClick;
    }

    /**
     * A non-empty list is held by reference. Null or empty input instead clears the list already
     * held, in place. If that list came from an earlier caller, the caller's own list is emptied
     * as well.
     */
    public void setData(ArrayList<Ambassador> ambassadors) {
        if (ambassadors != null && !ambassadors.isEmpty()) {
            this.ambassadors = ambassadors;
        } else {
            this.ambassadors.clear();
        }
        notifyDataSetChanged();
    }

    public ArrayList<Ambassador> getData() {
        return ambassadors;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ambassador_avatar_large, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        return ambassadors.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Ambassador getItem(int position) {
        return ambassadors.get(position);
    }

    public interface OnAmbassadorClickListener {
        void onClick(Ambassador ambassador);
    }

    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private ImageView ivAvatar;
        private TextView tvName;
        private int position;
        private View isNewView;


        public ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = (ImageView) itemView.findViewById(R.id.avatar_ambassador);
            tvName = (TextView) itemView.findViewById(R.id.name_ambassador);
            isNewView = itemView.findViewById(R.id.icon_is_new);
            // Unlike the row adapter, the whole item view takes the click.
            itemView.setOnClickListener(this);
        }

        public void bindView(int position) {
            this.position = position;
            // Clearing the bitmap keeps a recycled cell from showing the previous avatar until the
            // new image arrives.
            ivAvatar.setImageBitmap(null);
            Ambassador ambassador = getItem(position);
            ImageLoader.getInstance().displayImage(ambassador.image_url, ivAvatar);
            tvName.setText(ambassador.name);
            // INVISIBLE rather than GONE keeps the marker's space, so cells line up whether or not
            // the ambassador is new.
            isNewView.setVisibility(ambassador.isNew() ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void onClick(View v) {
            // With no listener a tap does nothing at all, and no selection flags are touched.
            if (onAmbassadorClick != null) {
                for (int i = 0; i < ambassadors.size(); i++) {
                    ambassadors.get(i).isSelected = false;
                }
                // position is the one captured at the last bind, so this marks and reports the
                // item that cell last showed.
                getItem(position).isSelected = true;
                onAmbassadorClick.onClick(getItem(position));
            }
        }
    }
}
