/*
 * Stand-in for Couchbase Lite 1.x (com.couchbase.lite), whose storage needs a native SQLite
 * library not served for the JVM. Part of a small document store that really keeps the
 * documents: in memory, saved as one JSON file per database.
 */
package com.couchbase.lite.android;

import android.content.Context;

import java.io.File;

/** The Android app context a Manager keeps its databases under. */
public class AndroidContext {

    private final Context wrappedContext;

    public AndroidContext(Context wrappedContext) {
        this.wrappedContext = wrappedContext;
    }

    public File getFilesDir() {
        return wrappedContext.getFilesDir();
    }
}
