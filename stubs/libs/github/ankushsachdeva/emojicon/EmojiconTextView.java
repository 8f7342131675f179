// Stand-in for Emojicon (github.ankushsachdeva.emojicon, JitPack only, not served here): a
// TextView; the platform draws emoji itself.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFont(Typeface typeface) {
        setTypeface(typeface);
    }
}
