/*
 * Stand-in for Couchbase Lite 1.x (com.couchbase.lite), whose storage needs a native SQLite
 * library not served for the JVM. Part of a small document store that really keeps the
 * documents: in memory, saved as one JSON file per database.
 */
package com.couchbase.lite;

import java.util.Map;

public class Document {

    private final Database database;
    private final String documentId;

    Document(Database database, String documentId) {
        this.database = database;
        this.documentId = documentId;
    }

    /** Properties of the current revision; a document never saved has none, and this throws. */
    public Map<String, Object> getProperties() {
        return database.getCurrentRevision(documentId).getProperties();
    }

    public String getCurrentRevisionId() {
        SavedRevision revision = database.getCurrentRevision(documentId);
        return revision == null ? null : revision.getId();
    }

    public SavedRevision putProperties(Map<String, Object> properties) throws CouchbaseLiteException {
        return database.putProperties(documentId, properties);
    }

    public boolean delete() throws CouchbaseLiteException {
        return database.deleteDocument(documentId);
    }
}
