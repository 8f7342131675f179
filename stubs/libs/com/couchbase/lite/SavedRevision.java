/*
 * Stand-in for Couchbase Lite 1.x (com.couchbase.lite), whose storage needs a native SQLite
 * library not served for the JVM. Part of a small document store that really keeps the
 * documents: in memory, saved as one JSON file per database.
 */
package com.couchbase.lite;

import java.util.Map;

/** One saved state of a document: its revision id and properties (with _id and _rev). */
public class SavedRevision {

    private final String id;
    private final Map<String, Object> properties;

    SavedRevision(String id, Map<String, Object> properties) {
        this.id = id;
        this.properties = properties;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
