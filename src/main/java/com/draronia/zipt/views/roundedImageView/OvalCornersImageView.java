/*
 * Preconfigures a RoundedImageView inflated from XML with a 20-unit corner radius and no border.
 */
package com.draronia.zipt.views.roundedImageView;

import android.content.Context;
import android.util.AttributeSet;

public class OvalCornersImageView extends RoundedImageView {


    public OvalCornersImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCornerRadius(20f);
        setBorderWidth(0f);
    }
}
