/*
 * Image view that feeds every touch to a GestureDetector; callers attach their double-tap listener
 * through setOnDoubleTapListener.
 */
package com.draronia.zipt.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * News image that reports taps and double taps (double tap = like) to a listener.
 */
public class NewsImageView extends ImageView {

    private GestureDetector gestureDetector;

    public NewsImageView(Context context) {
        super(context);
        init(context);
    }

    public NewsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewsImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes the view receive the rest of the gesture, which
                // the detector needs in order to see taps and double taps.
                return true;
            }
        });
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        // Replaces the double-tap listener the detector holds.
        gestureDetector.setOnDoubleTapListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The view's own touch handling runs only for events the detector reports as unhandled.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
