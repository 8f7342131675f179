/*
 * Stand-in for Couchbase Lite 1.x (com.couchbase.lite), whose storage needs a native SQLite
 * library not served for the JVM. Part of a small document store that really keeps the
 * documents: in memory, saved as one JSON file per database.
 */
package com.couchbase.lite;

public interface Emitter {
    void emit(Object key, Object value);
}
