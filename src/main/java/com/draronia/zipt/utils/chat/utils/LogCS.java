package com.draronia.zipt.utils.chat.utils;

import android.util.Log;

/**
 * Log output of the chat code, under one tag.
 */
public class LogCS {

    private static final String TAG = "ChatLog";

    public static void i(String message) {
        Log.i(TAG, message == null ? "null" : message);
    }
}
