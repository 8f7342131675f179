/*
 * Draws a grey 270° arc and spins it once a second, without end, from the moment it is attached to
 * a window.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * A spinning arc shown while something loads; clearAnimation() stops it.
 */
public class ProgressView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();

	public ProgressView(Context context) {
		super(context);
		init();
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setStyle(Paint.Style.STROKE);
		// The 4dp stroke becomes pixels: density 2 gives 8px.
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		paint.setColor(0xff888888);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Turns around the view's centre (0.5 of its width and height); the linear interpolator
		// keeps the speed even.
		RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		spin.setDuration(1000);
		spin.setRepeatCount(Animation.INFINITE);
		spin.setInterpolator(new LinearInterpolator());
		// Starting here restarts the spin each time the view is attached again.
		startAnimation(spin);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Half the stroke width sits on each side of the path, so an 8px stroke needs a 4px inset
		// to stay inside the view.
		float inset = paint.getStrokeWidth() / 2;
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		// The arc starts at 3 o'clock and sweeps 270° clockwise, leaving a 90° gap; false leaves
		// out lines to the centre.
		canvas.drawArc(bounds, 0, 270, false, paint);
	}
}
