package com.draronia.zipt.utils;

/**
 * Phone-book number helpers.
 */
public class UserHelper {

    /**
     * The form numbers are stored and matched in: digits only, with a leading "+" when the number
     * has one. "+44 (20) 7946-0018" becomes "+442079460018".
     */
    public static String prepareNumber(String number) {
        if (number == null) {
            return null;
        }
        String trimmed = number.trim();
        return (trimmed.startsWith("+") ? "+" : "") + trimmed.replaceAll("\\D", "");
    }
}
