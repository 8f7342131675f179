/*
 * Preconfigures a RoundedImageView inflated from XML to draw as an oval with a white border, whose
 * width is set from the value R.dimen.border_width.
 */
package com.draronia.zipt.views.roundedImageView;

import android.content.Context;
import android.util.AttributeSet;

import com.draronia.zipt.R;

public class RoundImageView extends RoundedImageView {


    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOval(true);
        setBorderColor(getResources().getColor(android.R.color.white));
        setBorderWidth(R.dimen.border_width);
    }
}
