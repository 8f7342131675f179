package com.lorlato.android.ui.candystore;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.lorlato.android.data.PCEventBannerInfo;
import com.lorlato.android.network.PicoNetworkManager;
import com.lorlato.android.utils.PicoContentManager;

/**
 * NetworkImageView that reports each load's outcome to a listener. loadImageIfNecessary is
 * overridden so every exit path calls either success or fail.
 */
public class PCStoreFrontBannerView extends NetworkImageView {


    public PCEventBannerInfo getBannerInfo() {
        return bannerInfo;
    }


    public static interface LoadBannerListener {
        public void onBannerLoadSuccess(PCStoreFrontBannerView bannerView);
        public void onBannerLoadFail(PCStoreFrontBannerView bannerView);
    }


    LoadBannerListener loadBannerListener;
    private PCEventBannerInfo bannerInfo;



    public PCStoreFrontBannerView(final Context context) {
        super(context);
        initialize(context);
    }

    public PCStoreFrontBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public PCStoreFrontBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {


    }

    /**
     * The current image is cleared first so the previous banner is not shown while the new one
     * loads. With null info no URL is set and this call triggers no callback.
     */
    public void load(PCEventBannerInfo bannerInfo, LoadBannerListener bannerListener) {
        this.bannerInfo = bannerInfo;
        this.loadBannerListener = bannerListener;
        this.setImageBitmap(null);
        this.setImageDrawable(null);
        if (this.bannerInfo != null){
            this.setImageUrl(bannerInfo.getImage(), PicoContentManager.getInstance().getContentImageLoader());
        }
    }

    /**
     * Null until banner info has been loaded.
     */
    public String getBannerURL(){
        if (bannerInfo != null){
            return bannerInfo.getUrl();
        }
        return null;
    }

    @Override
    protected void loadImageIfNecessary(final boolean isInLayoutPass) {
        int width = getWidth();
        int height = getHeight();

        // if the view's bounds aren't known yet, hope that wrap_content was specified
        // and display the image at its normal size
        if (width == 0 && height == 0) {
            this.measure(0, 0);
            width = this.getMeasuredWidth();
            height = this.getMeasuredHeight();
        }

        boolean wrapWidth = false, wrapHeight = false;
        if (getLayoutParams() != null) {
            wrapWidth = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
            wrapHeight = getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // if the view's bounds aren't known yet, and this is not a wrap-content/wrap-content
        // view, hold off on loading the image.
        boolean isFullyWrapContent = wrapWidth && wrapHeight;
        // Unknown size is reported as a failure so the container's spinner is hidden.
        if ((width == 0 && height == 0 && !isFullyWrapContent)) {
            Log.w("LorlaToAndroidSDK", "Not loading image due to unknown dimensions!");
            if (loadBannerListener != null){
                loadBannerListener.onBannerLoadFail(PCStoreFrontBannerView.this);
            }
            return;
        }

        // if the URL to be loaded in this view is empty, cancel any old requests and clear the
        // currently loaded image.
        if (TextUtils.isEmpty(mUrl)) {
            Log.w("LorlaToAndroidSDK", "Empty url detected!");
            if (mImageContainer != null) {
                mImageContainer.cancelRequest();
                mImageContainer = null;
            }
            setDefaultImageOrNull();
            if (loadBannerListener != null){
                loadBannerListener.onBannerLoadFail(PCStoreFrontBannerView.this);
            }
            return;
        }

        // if there was an old request in this view, check if it needs to be canceled.
        if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
            // When the earlier request matches mUrl, success is reported at once and no new
            // request is made.
            if (mImageContainer.getRequestUrl().equals(mUrl)) {
                // if the request is from the same URL, return.
                if (loadBannerListener != null){
                    loadBannerListener.onBannerLoadSuccess(PCStoreFrontBannerView.this);
                }
                return;
            } else {
                // if there is a pre-existing request, cancel it if it's fetching a different URL.
                mImageContainer.cancelRequest();
                setDefaultImageOrNull();
            }
        }


        // When offline, failure is reported without issuing a request.
        if (PicoNetworkManager.getInstance().isConnectedToNetwork() == false){
            if (loadBannerListener != null){
                loadBannerListener.onBannerLoadFail(this);
            }
            return;
        }

        mImageContainer = mImageLoader.get(mUrl, new ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error image is used only when a non-zero resource id is set; failure is
                // reported either way.
                if (mErrorImageId != 0) {
                    setImageResource(mErrorImageId);
                }
                if (loadBannerListener != null){
                    loadBannerListener.onBannerLoadFail(PCStoreFrontBannerView.this);
                }
            }

            @Override
            public void onResponse(final ImageContainer response, boolean isImmediate) {
                // If this was an immediate response that was delivered inside of a layout
                // pass do not set the image immediately as it will trigger a requestLayout
                // inside of a layout. Instead, defer setting the image by posting back to
                // the main thread.
                if (isImmediate && isInLayoutPass) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // The reposted call passes false, so it takes the normal path on a
                            // later loop.
                            onResponse(response, false);
                        }
                    });
                    return;
                }

                // A null bitmap falls back to the default image if one is set. Success is reported
                // in both cases.
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                } else if (mDefaultImageId != 0) {
                    setImageResource(mDefaultImageId);
                }
                if (loadBannerListener != null){
                    loadBannerListener.onBannerLoadSuccess(PCStoreFrontBannerView.this);
                }
            }
        });
    }

}
