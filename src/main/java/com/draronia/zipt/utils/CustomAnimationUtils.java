/*
 * Builds one ObjectAnimator per call on a single view property (alpha, rotation, translationY or
 * x). Each one is handed to a shared helper that sets the duration, attaches the optional listener
 * and starts it at once.
 */
package com.draronia.zipt.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Short property animations. Callers show or hide the view themselves from the listener.
 */
public class CustomAnimationUtils {

    public static void fadeIn(View view, int duration, Animator.AnimatorListener listener) {
        start(ObjectAnimator.ofFloat(view, "alpha", 0f, 1f), duration, listener);
    }

    public static void fadeOut(View view, int duration, Animator.AnimatorListener listener) {
        start(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f), duration, listener);
    }

    public static void rotate(View view, int duration, int fromDegrees, int toDegrees, Animator.AnimatorListener listener) {
        start(ObjectAnimator.ofFloat(view, "rotation", fromDegrees, toDegrees), duration, listener);
    }

    public static void translateY(View view, int fromY, int toY, int duration, Animator.AnimatorListener listener) {
        start(ObjectAnimator.ofFloat(view, "translationY", fromY, toY), duration, listener);
    }

    public static void translateX(View view, float fromX, float toX, int duration, Animator.AnimatorListener listener) {
        // Animates the absolute "x" property, not translationX, so fromX and toX are positions in
        // the parent rather than offsets from the laid-out position.
        start(ObjectAnimator.ofFloat(view, "x", fromX, toX), duration, listener);
    }

    private static void start(ObjectAnimator animator, int duration, Animator.AnimatorListener listener) {
        animator.setDuration(duration);
        // A null listener is allowed, and the animation then runs with nothing notified.
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }
}
