/*
 * Lazily builds one shared holder that loads four typefaces from the app's assets fonts folder and
 * hands them out through getters. The first getInstance call creates the holder and runs init with
 * that call's Context. Every later call returns the same holder and ignores its Context, so the
 * font files are read from assets only once.
 */
package com.draronia.zipt.views.fonts;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.Locale;

public class FontsHolder {

    private static FontsHolder instance = null;

    private Typeface typefaceRegular;
    private Typeface typefaceBold;
    private Typeface typefaceItalic;
    private Typeface typefaceThin;

    /**
     * The null check decides whether any loading happens: only the first caller pays for the asset
     * reads, and later callers get the typefaces already built.
     */
    public static FontsHolder getInstance(Context context) {
        if (instance == null) {
            instance = new FontsHolder();
            instance.init(context);
        }
        return instance;
    }

    /**
     * Each path is built as fonts/ followed by a file name, so all four files are expected
     * directly under that assets folder.
     */
    private void init(Context context) {
        final AssetManager am = context.getAssets();
        typefaceRegular = Typeface.createFromAsset(am,
                String.format(Locale.US, "fonts/%s", "HelveticaNeueLTCom-Md.ttf"));
        typefaceBold = Typeface.createFromAsset(am,
                String.format(Locale.US, "fonts/%s", "HelveticaNeueLTCom-Bd.ttf"));
        typefaceItalic = Typeface.createFromAsset(am,
                String.format(Locale.US, "fonts/%s", "HelveticaNeueLTStd-Italic.otf"));
        typefaceThin = Typeface.createFromAsset(am,
                String.format(Locale.US, "fonts/%s", "HelveticaNeueLTCom-Lt.ttf"));
    }

    public Typeface getTypefaceRegular() {
        return typefaceRegular;
    }

    public Typeface getTypefaceBold() {
        return typefaceBold;
    }

    public Typeface getTypefaceItalic() {
        return typefaceItalic;
    }

    public Typeface getTypefaceThin() {
        return typefaceThin;
    }
}
