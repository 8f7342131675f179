package com.lorlato.android.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Adds an optional listener that is told the outcome of each image request.
 */
public class PCImageLoader extends ImageLoader {
    private GetImageListener listener;
    private final ImageCache imageCache;

    public PCImageLoader(RequestQueue requestQueue, ImageCache imageCache) {
        this(requestQueue, imageCache, null);
    }

    public PCImageLoader(RequestQueue requestQueue, ImageCache imageCache,
            GetImageListener listener) {
        super(requestQueue, imageCache);
        this.imageCache = imageCache;
        this.listener = listener;
    }

    /**
     * The bitmap that get(url, listener) would answer from the cache, or null. The key is the one
     * ImageLoader builds for a request of that size with its default scale type.
     */
    public Bitmap getCachedBitmap(String url, int maxWidth, int maxHeight) {
        return imageCache.getBitmap("#W" + maxWidth + "#H" + maxHeight + "#S"
                + ImageView.ScaleType.CENTER_INSIDE.ordinal() + url);
    }

    /**
     * A finished container for a bitmap obtained outside this loader.
     */
    public ImageContainer createPlaceholderImageContainer(Bitmap bitmap, String url) {
        return new ImageContainer(bitmap, url, null, null);
    }

    @Override
    protected void onGetImageSuccess(String requestUrl, Bitmap bitmap) {
        // The superclass handles the result first; the listener receives this loader so one
        // listener can serve several loaders.
        super.onGetImageSuccess(requestUrl, bitmap);
        if (listener != null) {
            listener.onSuccess(this, bitmap);
        }
    }

    @Override
    protected void onGetImageError(String requestUrl, VolleyError error) {
        // Same ordering as success: superclass first, then the optional listener.
        super.onGetImageError(requestUrl, error);
        if (listener != null) {
            listener.onFail(this, error);
        }
    }

    public interface GetImageListener {
        public void onSuccess(PCImageLoader imageLoader, Bitmap bitmap);

        public void onFail(PCImageLoader imageLoader, VolleyError error);
    }
}
