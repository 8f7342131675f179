/*
 * Stand-in for Volley's NetworkImageView (com.mcxiaoke.volley:library:1.0.19, served, keeps its
 * fields and loading hooks private). The SDK's PicoSticker and PCStoreFrontBannerView were written
 * against a Volley copy whose subclasses reach them, so this class takes the jar's place with the
 * same API and those members protected.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NetworkImageView extends ImageView {

    protected String mUrl;
    protected int mDefaultImageId;
    protected int mErrorImageId;
    protected ImageLoader mImageLoader;
    protected ImageLoader.ImageContainer mImageContainer;

    public NetworkImageView(Context context) {
        this(context, null);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        mUrl = url;
        mImageLoader = imageLoader;
        loadImageIfNecessary(false);
    }

    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        mErrorImageId = errorImage;
    }

    /** Subclasses replace this to load mUrl at their own size and report the outcome. */
    protected void loadImageIfNecessary(boolean isInLayoutPass) {
        if (mImageLoader == null || TextUtils.isEmpty(mUrl)) {
            setDefaultImageOrNull();
        } else {
            mImageContainer = mImageLoader.get(mUrl, ImageLoader.getImageListener(this, mDefaultImageId, mErrorImageId));
        }
    }

    protected void setDefaultImageOrNull() {
        if (mDefaultImageId != 0) {
            setImageResource(mDefaultImageId);
        } else {
            setImageBitmap(null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImageIfNecessary(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
            setImageBitmap(null);
            mImageContainer = null;
        }
        super.onDetachedFromWindow();
    }
}
