/*
 * Shrinks a single-line TextView's font in 1px steps until the text fits its inner width, never
 * going below 8px. Each fit starts again from the size the view was created with, so shorter text
 * grows back.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line status text that shrinks its font until the text fits the width.
 */
public class DynamicTextView extends TextView {
	private static final float MIN_SIZE_PX = 8f;
	private float maxSize;

	public DynamicTextView(Context context) {
		super(context);
		init();
	}

	public DynamicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DynamicTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The starting text size, from code or XML, is the upper limit for every fit.
		maxSize = getTextSize();
		setSingleLine(true);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Before layout getWidth() is 0, so fit returns and onSizeChanged fits the text later.
		fit(getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit(w);
	}

	private void fit(int width) {
		int available = width - getPaddingLeft() - getPaddingRight();
		if (available <= 0 || maxSize == 0) {
			return;
		}
		// Measuring on a copy leaves the view's own paint at its current size.
		Paint paint = new Paint(getPaint());
		float size = maxSize;
		String text = getText().toString();
		paint.setTextSize(size);
		// Example: maxSize 20, 100px available, text 120px wide at 20; the size drops to 19, 18,
		// and so on until it fits or hits 8.
		while (size > MIN_SIZE_PX && paint.measureText(text) > available) {
			size -= 1f;
			paint.setTextSize(size);
		}
		// Only a changed size is set, which avoids needless relayouts.
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
