/*
 * Stand-in for Couchbase Lite 1.x (com.couchbase.lite), whose storage needs a native SQLite
 * library not served for the JVM. Part of a small document store that really keeps the
 * documents: in memory, saved as one JSON file per database.
 */
package com.couchbase.lite;

/** One row emitted by a view's map function. */
public class QueryRow {

    private final Object key;
    private final Object value;
    private final String documentId;

    QueryRow(Object key, Object value, String documentId) {
        this.key = key;
        this.value = value;
        this.documentId = documentId;
    }

    public Object getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public String getDocumentId() {
        return documentId;
    }
}
