package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * A scroll view whose header photo moves at half the scroll speed, so it slides behind the
 * content.
 */
public class ParallaxScrollView extends ScrollView {
	private ImageView parallaxImage;

	public ParallaxScrollView(Context context) {
		super(context);
	}

	public ParallaxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ParallaxScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageViewToParallax(ImageView imageView) {
		parallaxImage = imageView;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (parallaxImage != null) {
			parallaxImage.setTranslationY(t / 2f);
		}
	}
}
