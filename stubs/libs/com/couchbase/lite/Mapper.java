/*
 * Stand-in for Couchbase Lite 1.x (com.couchbase.lite), whose storage needs a native SQLite
 * library not served for the JVM. Part of a small document store that really keeps the
 * documents: in memory, saved as one JSON file per database.
 */
package com.couchbase.lite;

import java.util.Map;

/** A view's map function: emits index rows for one document. */
public interface Mapper {
    void map(Map<String, Object> document, Emitter emitter);
}
