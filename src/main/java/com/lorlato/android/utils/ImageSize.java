/*
 * Image sizes whose text form is the lowercase constant name.
 */
package com.lorlato.android.utils;

public enum ImageSize {
    SMALL, MEDIUM, LARGE, MINI, XLARGE, UNKNOWN;

    @Override
    public final String toString() {
        // Locale.ROOT keeps the lowercasing independent of the device language.
        return super.toString().toLowerCase(java.util.Locale.ROOT);
    }
}
