package com.draronia.zipt.views.roundedImageView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's rounded/oval image view; all drawing comes from the makeramen library view.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
