/*
 * Static pass-throughs to android.util.Log at verbose, debug, info, warning and error level, with
 * no filtering added; Log's return values are dropped.
 */
package com.lorlato.android.utils;

import android.util.Log;

/**
 * The SDK's logging goes through here, with android.util.Log's signatures.
 */
public final class PCLogger {

	public static void v(String tag, String msg) { Log.v(tag, msg); }

	public static void d(String tag, String msg) { Log.d(tag, msg); }

	public static void i(String tag, String msg) { Log.i(tag, msg); }

	public static void w(String tag, String msg) { Log.w(tag, msg); }

	public static void e(String tag, String msg) { Log.e(tag, msg); }
}
