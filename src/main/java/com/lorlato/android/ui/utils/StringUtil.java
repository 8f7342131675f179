/*
 * Upper-cases only the first character and keeps the rest unchanged; an empty string makes
 * substring throw.
 */
package com.lorlato.android.ui.utils;

public class StringUtil {
    public static String toCapitalCase(String string) {
        String firstLetter = string.substring(0, 1).toUpperCase();
        String restOfString = string.substring(1);

        return firstLetter + restOfString;
    }
}
