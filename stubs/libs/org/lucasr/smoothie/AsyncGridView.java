// Stand-in for Smoothie (org.lucasr.smoothie): see SimpleItemLoader. A GridView whose rows get their
// item through the ItemManager after the adapter has made the row view.
package org.lucasr.smoothie;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

public class AsyncGridView extends GridView {

    private ItemManager itemManager;

    public AsyncGridView(Context context) {
        super(context);
    }

    public AsyncGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Takes effect for the adapter set after it. */
    public void setItemManager(ItemManager itemManager) {
        this.itemManager = itemManager;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(itemManager != null && adapter != null ? new LoadingAdapter(adapter, itemManager) : adapter);
    }

    private static class LoadingAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;
        private final ItemManager itemManager;

        LoadingAdapter(ListAdapter adapter, ItemManager itemManager) {
            this.adapter = adapter;
            this.itemManager = itemManager;
        }

        /**
         * Each row's item load starts here as soon as the adapter returns the view, even while the
         * grid is flinging, unlike Smoothie, whose ItemManager holds loads back during a fling and
         * starts them once scrolling settles.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = adapter.getView(position, convertView, parent);
            if (view != null) {
                itemManager.loadItem(view, adapter, position);
            }
            return view;
        }

        @Override public ListAdapter getWrappedAdapter() { return adapter; }
        @Override public boolean areAllItemsEnabled() { return adapter.areAllItemsEnabled(); }
        @Override public boolean isEnabled(int position) { return adapter.isEnabled(position); }
        @Override public void registerDataSetObserver(DataSetObserver observer) { adapter.registerDataSetObserver(observer); }
        @Override public void unregisterDataSetObserver(DataSetObserver observer) { adapter.unregisterDataSetObserver(observer); }
        @Override public int getCount() { return adapter.getCount(); }
        @Override public Object getItem(int position) { return adapter.getItem(position); }
        @Override public long getItemId(int position) { return adapter.getItemId(position); }
        @Override public boolean hasStableIds() { return adapter.hasStableIds(); }
        @Override public int getItemViewType(int position) { return adapter.getItemViewType(position); }
        @Override public int getViewTypeCount() { return adapter.getViewTypeCount(); }
        @Override public boolean isEmpty() { return adapter.isEmpty(); }
    }
}
