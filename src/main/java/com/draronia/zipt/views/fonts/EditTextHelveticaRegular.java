/*
 * Edit field that takes the regular typeface from FontsHolder.getInstance(context) when created,
 * whichever constructor the inflater or code uses.
 */
package com.draronia.zipt.views.fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextHelveticaRegular extends EditText {

    public EditTextHelveticaRegular(Context context) {
        super(context);
        init(context);
    }

    public EditTextHelveticaRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditTextHelveticaRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The layout editor's preview keeps the default typeface and skips the FontsHolder lookup.
        if (isInEditMode())
            return;
        setTypeface(FontsHolder.getInstance(context).getTypefaceRegular());
    }
}
