/*
 * Holds media items as thumbnails, each with a video marker and a remove button. Items are added
 * one at a time with addData and leave either through a thumbnail's remove button or all at once
 * through clearData. When either removal path leaves the list empty, the listener is told to hide
 * the RecyclerView. Adding an item never calls the listener.
 */
package com.draronia.zipt.ambassadors.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.draronia.zipt.R;
import com.draronia.zipt.ambassadors.models.AskMediaHelper;

import java.util.ArrayList;
import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {

    List<AskMediaHelper> data = new ArrayList<>();
    RecyclerviewVisibility listener;

    public MediaAdapter(RecyclerviewVisibility listener) {
        this.listener = listener;
    }

    public void addData(AskMediaHelper newData) {
        data.add(newData);
        notifyDataSetChanged();
    }

    public List<AskMediaHelper> getData() {
        // Returns null instead of an empty list when nothing is held, so callers test for null;
        // otherwise it returns the live list itself.
        return data != null && !data.isEmpty() ? data : null;
    }

    public void clearData() {
        data.clear();
        if (listener != null) {
            // The hide call is made even when the list was already empty.
            listener.hideRecyclerView();
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_content_in_ask_activity, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.ivThumbnail.setImageBitmap(null);
        final AskMediaHelper item = data.get(position);
        holder.ivThumbnail.setImageBitmap(item.getBitmap());
        // INVISIBLE keeps the marker's space, so image and video thumbnails share one layout.
        if (item.isVideo()) {
            holder.ivTypeVideo.setVisibility(View.VISIBLE);
        } else {
            holder.ivTypeVideo.setVisibility(View.INVISIBLE);
        }
        holder.btnRemoveThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        // The holder's current position is read at tap time rather than the bound
                        // position, so a tap after earlier removals still removes the right item.
                        // NO_POSITION, for instance while the holder is being removed, is ignored.
                        int pos = holder.getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            removeData(pos);
                        }
            }
        });

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivThumbnail, ivTypeVideo;
        ImageButton btnRemoveThumbnail;

        public ViewHolder(View view) {
            super(view);
            ivThumbnail = (ImageView)view.findViewById(R.id.ivThumbnail);
            ivTypeVideo = (ImageView)view.findViewById(R.id.iv_type_video);
            btnRemoveThumbnail = (ImageButton)view.findViewById(R.id.btnRemoveThumb);
        }
    }

    /**
     * id is a list index, so remove(int) drops by position. Example: with three items, removing
     * index 1 leaves two and the list stays visible. Removing the last remaining item brings the
     * count to zero and hides the list.
     */
    private void removeData(int id) {
        data.remove(id);
        if (getItemCount() == 0 && listener != null) {
            listener.hideRecyclerView();
        }
        notifyDataSetChanged();
    }

    public interface RecyclerviewVisibility {
        void hideRecyclerView();
    }
}
