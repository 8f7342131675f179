/*
 * Button that takes the thin typeface from FontsHolder.getInstance(context) when created,
 * whichever constructor the inflater or code uses.
 */
package com.draronia.zipt.views.fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonHelveticaThin extends Button {

    public ButtonHelveticaThin(Context context) {
        super(context);
        init(context);
    }

    public ButtonHelveticaThin(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ButtonHelveticaThin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The layout editor's preview keeps the default typeface and skips the FontsHolder lookup.
        if (isInEditMode())
            return;
        setTypeface(FontsHolder.getInstance(context).getTypefaceThin());
    }
}
