// Stand-in for the MoPub SDK 4.x (com.mopub:mopub-sdk, not served). No ads are placed, so the wrapper shows exactly
// the wrapped adapter's items and passes its change notifications on to the RecyclerView.
package com.mopub.nativeads;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Passes every call straight to the wrapped adapter, and loadAds and registerAdRenderer do
 * nothing, so no ad is placed and positions match the wrapped adapter's; MoPub's adapter instead
 * inserts native ads and shifts item positions.
 */
public class MoPubRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RecyclerView.Adapter original;
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyItemMoved(fromPosition, toPosition);
        }
    };

    public MoPubRecyclerAdapter(Activity activity, RecyclerView.Adapter originalAdapter) {
        original = originalAdapter;
        setHasStableIds(original.hasStableIds());
        original.registerAdapterDataObserver(observer);
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {}

    public void loadAds(String adUnitId) {}

    public void destroy() {
        original.unregisterAdapterDataObserver(observer);
    }

    @Override
    public int getItemCount() {
        return original.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return original.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return original.getItemId(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return original.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        original.onBindViewHolder(holder, position);
    }
}
