/*
 * Lets a downward drag move all children together and decides on release whether to close.
 * onInterceptTouchEvent watches the gesture and takes it over once the finger has moved down more
 * than the touch slop. From then on onTouchEvent moves the children by the drag distance. On
 * release, slideOut or slideBack animates every child, and the close listener is called once,
 * after the first child's slide-out ends.
 */
package com.draronia.zipt.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Container that the user can swipe down to close. Its content follows the finger; released past
 * a third of the height it slides out and the listener is told, otherwise it slides back.
 */
public class SwipeableLayout extends FrameLayout {

    public interface OnLayoutCloseListener {
        void OnLayoutClosed();
    }

    /**
     * Slide length in milliseconds, for both directions.
     */
    private static final int ANIMATION_DURATION = 200;

    private OnLayoutCloseListener onLayoutCloseListener;
    private final int touchSlop;
    private float downY;
    private boolean isDragging = false;

    public SwipeableLayout(Context context) {
        this(context, null);
    }

    public SwipeableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLayoutCloseListener(OnLayoutCloseListener onLayoutCloseListener) {
        this.onLayoutCloseListener = onLayoutCloseListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y, so the children's translation does not change the measured
                // distance.
                downY = event.getRawY();
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward drag is taken from the children.
                if (event.getRawY() - downY > touchSlop) {
                    isDragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                break;
        }
        // Returning true sends ACTION_CANCEL to the children and the rest of the gesture to
        // onTouchEvent. downY stays from the down event, so the first translation already includes
        // the slop.
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                // Reached when no child consumed the down; returning true keeps the following
                // events coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Clamped at zero so dragging up never lifts the content above its place.
                setContentTranslation(Math.max(0, event.getRawY() - downY));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                float dragged = Math.max(0, event.getRawY() - downY);
                // Only a real release past a third of the height closes, and a cancel always
                // slides back. With a height of 900 the limit is 300, so letting go at 350 closes
                // and letting go at 250 returns.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && dragged > getHeight() / 3f) {
                    slideOut();
                } else {
                    slideBack();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void setContentTranslation(float translation) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(translation);
        }
    }

    private void slideBack() {
        for (int i = 0; i < getChildCount(); i++) {
            // Clearing the listener keeps an earlier slide-out's close callback off the reused
            // animator.
            getChildAt(i).animate().translationY(0).setDuration(ANIMATION_DURATION).setListener(null).start();
        }
    }

    private void slideOut() {
        if (getChildCount() == 0) {
            // With no child there is no animation end to wait for, so the listener is told at
            // once.
            notifyClosed();
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.animate().translationY(getHeight()).setDuration(ANIMATION_DURATION)
                    .setListener(i == 0 ? new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            notifyClosed();
                        }
                    } : null).start();
        }
    }

    private void notifyClosed() {
        if (onLayoutCloseListener != null)
            onLayoutCloseListener.OnLayoutClosed();
    }
}
