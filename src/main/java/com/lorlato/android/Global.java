/*
 * Holds shared string constants; TAG tags log output and SDK_LIBRARY_VERSION is logged when a
 * store registers.
 */
package com.lorlato.android;

public class Global {
    public static final String TAG = "LorlaToAndroidSDK";
    public static final String SDK_LIBRARY_VERSION = "v0.7";
    public static final String SDK_PLATFORM = "android";
    public static final String API_VERSION = "v1";
}
