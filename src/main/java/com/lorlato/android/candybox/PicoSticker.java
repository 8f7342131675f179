/*
 * Shows one sticker's image from a PCContent record and reports the outcome through
 * LoadImageListener. loadImageFromServer is the entry point: it resets the display state, picks
 * the URL for the requested ImageSize, and then either calls setImageUrl, which leads into the
 * overridden loadImageIfNecessary, or, for an allowed GIF, calls loadAnimatedGif, whose success
 * callback calls play. Content must be set with setContent or updateFromCandyBoxContent before
 * loading, or nothing is fetched. Touch events pass through an optional GestureDetector whose
 * long-press callback sets a flag that onTouchEvent reads to swallow the tap on release. onMeasure
 * sizes the view from desiredWidth and desiredHeight when the parent does not fix a size.
 */
package com.lorlato.android.candybox;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.NetworkImageView;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.lorlato.android.PicoManager;
import com.lorlato.android.data.PCContent;
import com.lorlato.android.data.PCModelObjectParser;
import com.lorlato.android.network.PicoNetworkManager;
import com.lorlato.android.utils.ImageSize;
import com.lorlato.android.utils.PCGifLoader;
import com.lorlato.android.utils.PCLogger;
import com.lorlato.android.utils.PicoContentManager;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/**
 * PicoSticker is to display the sticker.
 */
public class PicoSticker extends NetworkImageView {

    /**
     * Callbacks for a load started by loadImageFromServer. Both carry the size that was requested,
     * so one listener can serve several stickers and sizes.
     */
    public interface LoadImageListener {
        void onImageLoadSuccess(PicoSticker sticker, ImageSize imageSize);
        void onImageLoadFail(PicoSticker sticker, ImageSize imageSize);
    }

    /**
     * Fired from onTouchEvent on ACTION_UP. The id and name are null when no content is set.
     */
    public interface TapListener {
        void onTapped(PicoSticker sticker, String content_id, String name);
    }
    /**
     * Fired from OnGestureListener.onLongPress, and only while long press is enabled and content
     * is set.
     */
    public interface LongTapListener {
        void onLongTapped(PicoSticker sticker, String content_id, String name);
    }

    PCContent content;
    /**
     * Size of the last load request. It is reset to UNKNOWN at the start of each
     * loadImageFromServer call and is the value reload reuses.
     */
    ImageSize displayedImageSize;
    /**
     * Replaced on every loadImageFromServer call, so the one-argument overload clears any listener
     * set earlier.
     */
    LoadImageListener loadImageListener;
    /**
     * True only while the current content is a GIF being loaded or shown through the GIF loader;
     * play and onDetachedFromWindow check it.
     */
    public boolean animated;
    private boolean playing;
    private GifDrawable gifDrawable;
    private int defaultImageResId;
    private int errorImageResId;
    private TapListener onTapListener;
    private int desiredWidth;
    private int desiredHeight;
    /**
     * When false, GIF content is loaded as a still image through setImageUrl, and
     * loadImageIfNecessary no longer skips it.
     */
    private boolean allowAnimation = true;

    public void setAllowAnimation(boolean allowAnimation) {
        this.allowAnimation = allowAnimation;
    }

    public boolean isAnimationAllowed() {
        return allowAnimation;
    }

    /**
     * URL chosen for the displayed size by the last loadImageFromServer call, or null when no
     * content or no URL for that size was found.
     */
    private String requestedURL;

    LongTapListener onLongTapListener;
    private GestureDetector gestureDetector;
    /**
     * Set by OnGestureListener during a press and cleared by onTouchEvent when it consumes the
     * matching ACTION_UP.
     */
    boolean longPressDetected;
    private boolean longPressEnabled;
    /**
     * Loader used for new requests. It stays null when no current context exists at construction,
     * and loadImageFromServer then tries once more before failing.
     */
    private ImageLoader imageLoader;

    public PicoSticker() {
        // Needs PicoManager to hold a current context, since the view is built on it.
        this(PicoManager.getInstance().currentContext());
    }
    public PicoSticker(Context context) {
        this(context, null);
    }
    public PicoSticker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public PicoSticker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Skipped in layout editor previews, where the SDK singletons are not available.
        if (!isInEditMode()) {
            useDefaultImageLoader();
        }
    }

    /**
     * Returns null both for null input and when parsing throws an IOException; on success the
     * sticker has content set but no image loaded yet.
     */
    public static PicoSticker createFromJSONString(String json) {
        PicoSticker result = null;
        if (json==null) {
            return null;
        }
        try {
            PCContent content = (PCContent) PCModelObjectParser.objectFromJsonString(json, PCContent.class);
            result = new PicoSticker();
            result.setContent(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Does nothing unless the content is animated and a GifDrawable was handed over by
     * setGifDrawable. Calling it while already playing first runs stop, which halts the drawable
     * and clears the image, before the drawable is shown again.
     */
    public void play() {
        if (animated && gifDrawable!=null) {
            if (playing) {
                stop();
            }
            playing = true;
            setImageDrawable(gifDrawable);
        }
    }
    /**
     * Clears the shown drawable even for still images, which is why loadImageFromServer can call
     * it unconditionally to reset the view.
     */
    public void stop() {
        playing = false;
        if (gifDrawable!=null) {
            gifDrawable.stop();
        }
        setImageDrawable(null);
    }

    /**
     * Records a use of the current content in two steps: it stamps the purchased content's used-at
     * time locally, then looks up the content for the current user and reports it as used through
     * CandyBoxClient. Both results of that report are ignored. Without content this does nothing.
     */
    public void use() {
        if (content != null) {
            // set UseDate
            String content_id = content.getContent_id();
            CandyBoxService.getInstance().setPurchasedContentUsedAtPropertyToNow(content_id);

            // Set content used status to true
            String candybox_content_id = content_id;
            // The sticker's content id doubles as the CandyBox content id for this lookup.
            CandyBoxContent candyBoxContent =
                    CandyBoxService.getInstance().getContentInfoForCurrentUser(candybox_content_id);
            if (candyBoxContent != null) {
                String contentId = candyBoxContent.getContentId();
                String purchaseOptionId = candyBoxContent.getContentGroupId();
                CandyBoxClient.getInstance().markContentAsUsed(contentId, purchaseOptionId, new CandyBoxClient.MarkContentAsUsedListener() {
                    @Override
                    public void onSuccess(String contentId, String purchaseOptionId) {

                    }

                    @Override
                    public void onFail(String contentId, String purchaseOptionId) {

                    }
                });
            } else {
                Log.e("LorlaToAndroidSDK", "[PicoSticker.use] CandyBoxContent is null!");
            }

        }
    }

    @Override
    public void setDefaultImageResId(int defaultImageResId) {
        super.setDefaultImageResId(defaultImageResId);
        // Kept locally because the overridden setDefaultImageOrNull reads this field.
        this.defaultImageResId = defaultImageResId;
    }

    @Override
    public void setErrorImageResId(int errorImageResId) {
        super.setErrorImageResId(errorImageResId);
        this.errorImageResId = errorImageResId;
    }

    public void setContent(PCContent content) {
        this.content = content;
    }

    public PCContent getContent() {
        return content;
    }

    public void updateFromCandyBoxContent(CandyBoxContent candyBoxContent) {
        // A CandyBoxContent with no PCContent leaves the current content unchanged rather than
        // clearing it.
        if (candyBoxContent != null) {
            if (candyBoxContent.getPCContent() != null) {
                PCContent content = candyBoxContent.getPCContent();
                setContent(content);
            }
        }
    }

    public ImageSize getDisplayedImageSize() {
        return displayedImageSize;
    }

    public boolean isAnimated() {
        return animated;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void useDefaultImageLoader() {
        // Without a current context the loader stays unset, and loadImageFromServer reports a
        // failure.
        if (PicoManager.getInstance().currentContext()!=null) {
            setImageLoader(PicoContentManager.getInstance().getContentImageLoader());
        }
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public PicoSticker.LoadImageListener getLoadImageListener() {
        return loadImageListener;
    }

    public void setLoadImageListener(LoadImageListener loadImageListener) {
        this.loadImageListener = loadImageListener;
    }

    public String getRequestedURL() {
        return requestedURL;
    }

    public void setGifDrawable(GifDrawable gifDrawable) {
        this.gifDrawable = gifDrawable;
    }

    public void loadImageFromServer(ImageSize imageSize) {
        loadImageFromServer(imageSize, null);
    }

    public void loadImageFromServer(ImageSize imageSize, PicoSticker.LoadImageListener listener) {
        // Stored before any early return so the failure callback below and later callbacks reach
        // the same listener.
        this.loadImageListener = listener;
        if (imageLoader == null) {
            useDefaultImageLoader();
            if (imageLoader == null) {
                if (listener != null) {
                    listener.onImageLoadFail(this, imageSize);
                }
                return;
            }
        }
        // Reset order matters: the state is cleared, the shown image is removed, and any pending
        // Volley request is cancelled so a late response for the old URL cannot overwrite the new
        // image.
        requestedURL = null;
        displayedImageSize = ImageSize.UNKNOWN;
        animated = false;
        stop();
        setImageBitmap(null);
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
            mImageContainer = null;
        }
        if (content != null) {
            // ImageSize.UNKNOWN matches no case, so requestedURL stays null and only the "URL not
            // found" warning is logged. For example, reload after a load with no content passes
            // UNKNOWN and ends here.
            this.displayedImageSize = imageSize;
            switch (imageSize) {
                case SMALL: requestedURL = content.getSmall_image();  break;
                case MEDIUM: requestedURL = content.getMedium_image();  break;
                case LARGE: requestedURL = content.getLarge_image();  break;
            }

            Log.d("LorlaToAndroidSDK", "loadImageFromServer content " + content);
            Log.d("LorlaToAndroidSDK", "loadImageFromServer getMedium_image " + content.getMedium_image());
            Log.d("LorlaToAndroidSDK", "loadImageFromServer requestedURL " + requestedURL);
            Log.d("LorlaToAndroidSDK", "loadImageFromServer displayedImageSize " + displayedImageSize);
            if (requestedURL != null) {
                // Content that is not a GIF always goes through Volley, with animated left false.
                if (!content.getFile_type().equals("image/gif")) {
                    animated = false;
                    setImageUrl(requestedURL, imageLoader);
                } else {

                    if (allowAnimation) {
                        animated = true;
                        PCLogger.d("LorlaToAndroidSDK","[PicoSticker.loadImageFromServer] Animated gif detected...");
                        // The GIF path never calls setImageUrl; loadImageIfNecessary skips GIF
                        // content while animation is allowed, so Volley does not fetch the same
                        // image.
                        loadAnimatedGif();
                    } else {
                        animated = false;
                        setImageUrl(requestedURL, imageLoader);
                    }
                }
            } else {
                Log.w("LorlaToAndroidSDK","[PicoSticker.loadImageFromServer] URL not found!");
            }
        } else {
            Log.w("LorlaToAndroidSDK","[PicoSticker.loadImageFromServer] Missing content!");
        }
    }

    public void reload() {
        // Repeats the last load at the same size, but with no listener, because the one-argument
        // overload clears it.
        loadImageFromServer(this.displayedImageSize);
    }

    public int getDesiredWidth() {
        return desiredWidth;
    }

    public void setDesiredWidth(int desiredWidth) {
        this.desiredWidth = desiredWidth;
    }

    public int getDesiredHeight() {
        return desiredHeight;
    }

    public void setDesiredHeight(int desiredHeight) {
        this.desiredHeight = desiredHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true only when a tap listener is set. Returning false from ACTION_DOWN means,
        // under Android touch dispatch, the view gets no further events of that gesture.
        boolean ret = false;
        if (isEnabled()) {
            if (gestureDetector != null) {
                // Fed before the tap logic so a long press, detected during the hold, has already
                // set longPressDetected when ACTION_UP arrives.
                gestureDetector.onTouchEvent(event);
            }
            // MotionEvent reports input details from the touch screen
            // and other input controls.
            int action = MotionEventCompat.getActionMasked(event);

            // The release that ends a long press is consumed here, so a long press never also
            // fires onTapped.
            if (longPressDetected && action == MotionEvent.ACTION_UP) {
                longPressDetected = false;
                return true;
            }

            if (onTapListener != null) {
                String content_id = null;
                String name = null;
                if (content != null) {
                    content_id = content.getContent_id();
                    name = content.getName();
                }

                ret = true;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP: {
                        onTapListener.onTapped(this, content_id, name);
                        break;
                    }
                }
            }
            return ret;
        } else {
            return false;
        }
    }

    public TapListener getOnTapListener() {
        return onTapListener;
    }

    public void setOnTapListener(TapListener onTapListener) {
        this.onTapListener = onTapListener;
    }

    public LongTapListener getOnLongTapListener() {
        return onLongTapListener;
    }

    public void setOnLongTapListener(LongTapListener onLongTapListener) {
        this.onLongTapListener = onLongTapListener;
    }


    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    public boolean isLongPressEnabled() {
        return longPressEnabled;
    }

    public void setLongPressEnabled(boolean longPressEnabled) {
        this.longPressEnabled = longPressEnabled;
        // The detector only exists while long press is enabled; disabling it drops the detector,
        // so longPressDetected is no longer set.
        if (this.longPressEnabled) {
            setGestureDetector(new GestureDetector(getContext(), new PicoSticker.OnGestureListener(this)));
        } else {
            setGestureDetector(null);
        }

    }

    /**
     * Static class holding an explicit reference to the sticker, and it writes the sticker's
     * package-private fields directly.
     */
    static class OnGestureListener extends GestureDetector.SimpleOnGestureListener {
        final PicoSticker sticker;
        OnGestureListener(final PicoSticker sticker) {
            this.sticker = sticker;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // Set before the listener and content checks, so even without a long-tap listener the
            // next release is swallowed and no tap fires.
            sticker.longPressDetected = true;
            if (sticker.onLongTapListener != null) {
                if (sticker.content != null) {
                    String id = sticker.content.getContent_id();
                    String name = sticker.content.getName();
                    sticker.onLongTapListener.onLongTapped(sticker, id, name);
                }
            }
        }
    }


    /**
     * Returns null when there is no content or when serialization throws.
     */
    public String getJSONStringForContent() {
        if (content != null) {
            try {
                return PCModelObjectParser.jsonStringFromObject(this.content);
            } catch (JsonProcessingException e) {
                 e.printStackTrace();
            }
        }
        return null;
    }

    private void loadAnimatedGif() {
        // Re-checks the file type so the method is a no-op for non-GIF content, whoever calls it.
        if (content!=null && content.getFile_type().equals("image/gif")) {
            PCLogger.d("LorlaToAndroidSDK","[PicoSticker.loadAnimatedGifFromServer] " + this.toString() + ", url: " + requestedURL);
            // The GIF loader queues this sticker with the requested size; on success play runs,
            // which relies on the loader having supplied the drawable through setGifDrawable.
            PCGifLoader.getInstance().enqueuePicoSticker(this, displayedImageSize, new PCGifLoader.LoadGifListener() {
                @Override
                public void onSuccess(PicoSticker sticker) {
                    PCLogger.d("LorlaToAndroidSDK","sticker loaded!");
                    if (loadImageListener!=null) {
                        loadImageListener.onImageLoadSuccess(PicoSticker.this, displayedImageSize);
                    }
                    play();
                }

                @Override
                public void onFail(PicoSticker sticker) {
                    Log.e("LorlaToAndroidSDK","sticker cannot be loaded!");
                    if (loadImageListener!=null) {
                        loadImageListener.onImageLoadFail(PicoSticker.this, displayedImageSize);
                    }
                }
            });
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // A size the parent does not fix falls back to the desired size. Example: with AT_MOST 300
        // and desiredWidth 120 the width is 120; with UNSPECIFIED it is 120 whatever the spec
        // size.
        if (widthMode != MeasureSpec.EXACTLY) {
            if (widthMode == MeasureSpec.AT_MOST) {
                widthSize = Math.min(desiredWidth, widthSize);
            } else {
                widthSize = desiredWidth;
            }
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            if (heightMode == MeasureSpec.AT_MOST) {
                heightSize = Math.min(desiredHeight, heightSize);
            } else {
                heightSize = desiredHeight;
            }
        }

        // If one side ends up 0, the view is made square from the other. Example: desiredWidth 0
        // and a height of 80 give 80x80.
        if (widthSize == 0 && heightSize > 0) {
            widthSize = heightSize;
        } else  if (heightSize== 0 && widthSize > 0) {
            heightSize = widthSize;
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the animated path holds a playing GIF, so still images are left as they are when
        // detached.
        if (this.animated) {
            stop();
        }
    }


    @Override
    protected void loadImageIfNecessary(final boolean isInLayoutPass) {
        PCLogger.d("LorlaToAndroidSDK","[PicoSticker.loadImageIfNecessary]");
        PCLogger.d("LorlaToAndroidSDK", "requestedURL: " + requestedURL);
        PCLogger.d("LorlaToAndroidSDK", "mURL: " + mUrl);
        // GIF content with animation allowed is handled by loadAnimatedGif, so Volley is not asked
        // for it here.
        if (getContent()!=null && getContent().getFile_type().equals("image/gif") && allowAnimation){
            // do nothing, playing animated gif
        } else {
            int width = getWidth();
            int height = getHeight();
            // Before layout, measure(0,0) passes UNSPECIFIED specs, so onMeasure returns
            // desiredWidth and desiredHeight.
            if (width == 0 && height == 0) {
                measure(0,0);
                width = getMeasuredWidth();
                height = getMeasuredHeight();
            }
            // As a last resort the layout params are used. MATCH_PARENT and WRAP_CONTENT are
            // negative constants, so they count as known sizes here.
            if (width == 0 && height == 0) {
                ViewGroup.LayoutParams params = getLayoutParams();
                if (params!=null) {
                    width = params.width;
                    height = params.height;
                }
            }

            // Whether both width and height are WRAP_CONTENT.
            boolean isFullyWrapContent = getLayoutParams() != null && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT
                    && getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;

            // The pervious logic will guess the size of the image based on the UI layout configuration
            // It won't work when WRAP_CONTENT. We exclude that.
            if (width == 0 && height == 0 && !isFullyWrapContent) {
                // We don't have the width and height yet, skip for now so we don't fetch unused images.
                Log.w("LorlaToAndroidSDK", "Not loading image due to unknown dimensions: " + (getContent()!=null? getContent().getMedium_image() : "content not found"));
                if (loadImageListener!=null) {
                    loadImageListener.onImageLoadFail(PicoSticker.this, displayedImageSize);
                }
            } else if (TextUtils.isEmpty(mUrl)) {
                Log.w("LorlaToAndroidSDK", "Empty url detected!");
                if (mImageContainer != null) {
                    mImageContainer.cancelRequest();
                    mImageContainer = null;
                }
                setDefaultImageOrNull();
                if (loadImageListener!=null) {
                    loadImageListener.onImageLoadFail(PicoSticker.this, displayedImageSize);
                }
            } else {
                // If there is an old request for a different URL, cancel it and clear the
                // currently loaded image.
                if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
                    if (!mImageContainer.getRequestUrl().equals(mUrl)) {
                        mImageContainer.cancelRequest();
                        setDefaultImageOrNull();
                    } else {
                        // A request for the same URL already exists, so there is nothing to do.
                        return;
                    }
                }

                // When offline, the failure is reported at once and no request is queued; the
                // shown image is left as it is.
                if (!PicoNetworkManager.getInstance().isConnectedToNetwork()) {
                    if (loadImageListener!=null) {
                        loadImageListener.onImageLoadFail(PicoSticker.this, displayedImageSize);
                    }
                } else {
                    mImageContainer = mImageLoader.get(mUrl,
                            new ImageListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    if (mErrorImageId != 0) {
                                        setImageResource(mErrorImageId);
                                    }
                                    if (loadImageListener!=null) {
                                        loadImageListener.onImageLoadFail(PicoSticker.this, displayedImageSize);
                                    }
                                }

                                @Override
                                public void onResponse(final ImageContainer response, boolean isImmediate) {
                                    // If this was an immediate response that was delivered inside of a layout
                                    // pass do not set the image immediately as it will trigger a requestLayout
                                    // inside of a layout. Instead, defer setting the image by posting back to
                                    // the main thread.
                                    if (isImmediate && isInLayoutPass) {
                                        // The callback re-runs itself outside the layout pass with
                                        // isImmediate false, so the deferred call falls through to
                                        // set the bitmap.
                                        post(new Runnable() {
                                            @Override
                                            public void run() {
                                                onResponse(response, false);
                                            }
                                        });
                                        return;
                                    }

                                    // A null bitmap with no default image set leaves the view as
                                    // it is, yet success is still reported.
                                    if (response.getBitmap() != null) {
                                        setImageBitmap(response.getBitmap());
                                    } else if (mDefaultImageId != 0) {
                                        setImageResource(mDefaultImageId);
                                    }

                                    if (loadImageListener!=null) {
                                        loadImageListener.onImageLoadSuccess(PicoSticker.this, displayedImageSize);
                                    }

                                }
                            });
                }

            }
        }
    }

    @Override
    protected void setDefaultImageOrNull() {
        if(defaultImageResId != 0) {
            setImageResource(defaultImageResId);
        } else {
            setImageBitmap(null);
        }
    }

}
