/*
 * A TextView that switches to the bold typeface from FontsHolder whenever it is built, whether
 * from code or inflated from XML.
 */
package com.draronia.zipt.views.fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewHelveticaBold extends TextView {

    public TextViewHelveticaBold(Context context) {
        super(context);
        init(context);
    }

    public TextViewHelveticaBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextViewHelveticaBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs after every constructor's super call; in the layout editor preview it does nothing.
     */
    private void init(Context context) {
        if (isInEditMode())
            return;
        setTypeface(FontsHolder.getInstance(context).getTypefaceBold());
    }
}
