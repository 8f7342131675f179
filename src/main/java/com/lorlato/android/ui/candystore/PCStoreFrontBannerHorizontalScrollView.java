/*
 * Pages through the equally wide children of one inner LinearLayout, both by touch and by a timer.
 * Each touch goes first to a GestureDetector. A fast fling moves exactly one page, and any other
 * release or cancel snaps to the nearest page, reporting a tap if the detector saw one.
 * resumeAutoScroll starts a background schedule that posts a one-page step to the UI thread every
 * 5 seconds, and the step is skipped while a finger is down. selectedIndex, touched and tapped are
 * shared by these paths, and all of them are changed on the UI thread.
 */
package com.lorlato.android.ui.candystore;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PCStoreFrontBannerHorizontalScrollView extends HorizontalScrollView {
    /**
     * Seconds between auto-advances, because the schedule uses TimeUnit.SECONDS.
     */
    private static final int SCROLL_INTERVAL = 5;
    /**
     * A fling must travel more than this many pixels along x, with an x velocity above the next
     * constant in pixels per second.
     */
    private static final int SWIPE_MIN_DISTANCE = 5;
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;


    /**
     * Created the first time resumeAutoScroll runs. scheduled holds the current repeating task so
     * it can be cancelled.
     */
    private ScheduledExecutorService scheduler;
    private ScheduledFuture<?> scheduled;

    LinearLayout container;
    /**
     * True from a press until a release, a cancel or a handled fling; while it is true, the timer
     * skips its step.
     */
    boolean touched;
    /**
     * Set by the detector on a single tap, then read and cleared at the next release.
     */
    boolean tapped;
    GestureDetector mGestureDetector;
    ScrollViewListener listener;

    public interface ScrollViewListener {
        public void onSwipe(PCStoreFrontBannerHorizontalScrollView scrollView, int index);
        public void onTapped(PCStoreFrontBannerHorizontalScrollView scrollView, int index);
    }

    /**
     * Current page. Multiplying it by the view's measured width gives the scroll x for that page.
     */
    int selectedIndex;

    public ScrollViewListener getListener() {
        return listener;
    }

    public void setListener(ScrollViewListener listener) {
        this.listener = listener;
    }


    class BannerGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            tapped = true;
            // Returns false so onTouch falls through to the release branch, which snaps first and
            // then reports the tap.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // right to left
                    int width = getMeasuredWidth();
                    // Clamped to the last page; with 3 children, a fling from index 2 stays on 2.
                    selectedIndex = selectedIndex < container.getChildCount() - 1 ? selectedIndex + 1 : container.getChildCount() - 1;
                    smoothScrollTo(selectedIndex * width, 0);
                    if (listener != null) {
                        listener.onSwipe(PCStoreFrontBannerHorizontalScrollView.this, selectedIndex);
                    }
                    // A handled fling never reaches the release branch in onTouch, so touched is
                    // cleared here.
                    touched = false;
                    return true;
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // left to right
                    int width = getMeasuredWidth();
                    // Clamped at the first page.
                    selectedIndex = selectedIndex > 0 ? selectedIndex - 1 : 0;
                    smoothScrollTo(selectedIndex * width, 0);
                    if (listener != null) {
                        listener.onSwipe(PCStoreFrontBannerHorizontalScrollView.this, selectedIndex);
                    }
                    touched = false;
                    return true;
                }
            } catch (Exception e) {
                // Any error is logged and the fling counts as unhandled, so the release branch
                // snaps instead.
                Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
            }
            return false;
        }
    }

    OnTouchListener onTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // A fling is handled first. Any other release or cancel snaps to the nearest page, and
            // only a release that the detector saw as a tap opens the page.
            if (mGestureDetector.onTouchEvent(event)) {
                touched = false;
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                touched = false;
                int scrollX = getScrollX();
                int featureWidth = view.getMeasuredWidth();
                // Rounds to the nearest page. With a width of 1000, scrollX 1600 gives (1600 +
                // 500) / 1000 = 2, and scrollX 1400 gives 1.
                selectedIndex = ((scrollX + (featureWidth / 2)) / featureWidth);
                int scrollTo = selectedIndex * featureWidth;
                smoothScrollTo(scrollTo, 0);
                if (listener != null && tapped) {
                    listener.onTapped(PCStoreFrontBannerHorizontalScrollView.this, selectedIndex);
                }
                // Cleared on every release, so a tap cannot carry over to a later drag.
                tapped = false;

                return true;
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Returns false so the scroll view still drags under the finger.
                touched = true;
            }
            return false;
        }
    };


    public int getSelectedIndex() {
        return selectedIndex;
    }

    public LinearLayout getContainer() {
        return container;
    }

    public PCStoreFrontBannerHorizontalScrollView(final Context context) {
        super(context);
        initialize(context);
    }

    public PCStoreFrontBannerHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public PCStoreFrontBannerHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {

        // The container is this scroller's only child. Pages are added to it later through
        // getContainer.
        container = new LinearLayout(context);

        container.setLayoutParams(new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        container.setOrientation(LinearLayout.HORIZONTAL);

        addView(container);

        setOnTouchListener(onTouchListener);
        // The detector reports flings and taps back into this view's state.
        mGestureDetector = new GestureDetector(context, new BannerGestureDetector());
        // Without long-press detection, a press held in place is still a tap.
        mGestureDetector.setIsLongpressEnabled(false);


    }



    public void resumeAutoScroll() {
        if (scheduler == null) {
            // One scheduler is reused across calls until the view is detached.
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        if (scheduled != null) {
            // The earlier task is cancelled so that only one repeating step runs at a time.
            scheduled.cancel(true);
        }
        // With an initial delay of 0, the first step is posted right away, and then one follows
        // every 5 seconds.
        scheduled = scheduler.scheduleAtFixedRate
                (new Runnable() {
                    public void run() {
                        // Each tick moves the page on the UI thread, where the touches run too.
                        post(new Runnable() {
                            public void run() {
                                if (!touched) {
                                    int featureWidth = getMeasuredWidth();

                                    // Wraps to the first page. With 3 children, index 2 becomes 3
                                    // and then 0.
                                    selectedIndex += 1;
                                    if (selectedIndex >= container.getChildCount()) {
                                        selectedIndex = 0;
                                    }
                                    int scrollTo = featureWidth * selectedIndex;
                                    smoothScrollTo(scrollTo, 0);
                                }
                            }
                        });
                    }
                }, 0, SCROLL_INTERVAL, TimeUnit.SECONDS);
    }

    /**
     * Stops the steps but keeps the scheduler's thread for a later resume.
     */
    public void pauseAutoScroll() {
        if (scheduled != null) {
            scheduled.cancel(true);
        }
    }

    /**
     * The timer's thread ends with the view; a later resumeAutoScroll starts a new one.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }
}
