package com.lorlato.android.utils;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.m;
import com.android.volley.toolbox.s;

/**
 * Adds an optional listener that is told the outcome of each image request.
 */
public class PCImageLoader extends m {
    private GetImageListener listener;

    public PCImageLoader(com.android.volley.m requestQueue, s imageCache) {
        this(requestQueue, imageCache, null);
    }

    public PCImageLoader(com.android.volley.m requestQueue, s imageCache,
            GetImageListener listener) {
        super(requestQueue, imageCache);
        this.listener = listener;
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
