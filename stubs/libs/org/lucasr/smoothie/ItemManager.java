// Stand-in for Smoothie (org.lucasr.smoothie): see SimpleItemLoader. Loads the item of each row an
// AsyncGridView shows: from memory at once, else on a worker thread, then displays it on the main thread.
package org.lucasr.smoothie;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ItemManager {

    private final SimpleItemLoader<Object, Object> loader;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // The params each row view waits for; a recycled row drops the result of its older request.
    private final Map<View, Object> pending = new WeakHashMap<View, Object>();

    @SuppressWarnings("unchecked")
    private ItemManager(Builder builder) {
        loader = (SimpleItemLoader<Object, Object>) builder.loader;
        executor = Executors.newFixedThreadPool(builder.threadPoolSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "smoothie-item-loader");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    void loadItem(final View itemView, Adapter adapter, int position) {
        final Object params = loader.getItemParams(adapter, position);
        Object result = loader.loadItemFromMemory(params);
        if (result != null) {
            pending.remove(itemView);
            loader.displayItem(itemView, result, true);
            return;
        }
        pending.put(itemView, params);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Object loaded = loader.loadItem(params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pending.get(itemView) == params) {
                            pending.remove(itemView);
                            loader.displayItem(itemView, loaded, false);
                        }
                    }
                });
            }
        });
    }

    public static final class Builder {
        private final SimpleItemLoader<?, ?> loader;
        private int threadPoolSize = 2;

        public Builder(SimpleItemLoader<?, ?> loader) {
            this.loader = loader;
        }

        // Preloading warms a loader's cache ahead of the visible rows; the SDK's loaders keep no
        // cache of their own, so these settings are taken and have nothing to act on.
        public Builder setPreloadItemsEnabled(boolean enabled) {
            return this;
        }

        public Builder setPreloadItemsCount(int count) {
            return this;
        }

        public Builder setThreadPoolSize(int size) {
            threadPoolSize = size;
            return this;
        }

        public ItemManager build() {
            return new ItemManager(this);
        }
    }
}
