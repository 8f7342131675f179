/*
 * Stand-in for Couchbase Lite 1.x (com.couchbase.lite), whose storage needs a native SQLite
 * library not served for the JVM. Part of a small document store that really keeps the
 * documents: in memory, saved as one JSON file per database.
 */
package com.couchbase.lite;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Documents by id, each held as its current properties (with _id and _rev). Every change is
 * written to the database's file; values read back are fresh copies, as JSON gives them.
 */
public class Database {

    private static final ObjectMapper mapper = new ObjectMapper();

    private final Manager manager;
    private final String name;
    private final File file;
    private final Map<String, Map<String, Object>> documents = new TreeMap<String, Map<String, Object>>();
    private final Map<String, View> views = new HashMap<String, View>();
    private boolean open = true;

    @SuppressWarnings("unchecked")
    Database(Manager manager, String name, File file) throws CouchbaseLiteException {
        this.manager = manager;
        this.name = name;
        this.file = file;
        if (file.exists()) {
            try {
                documents.putAll(mapper.readValue(file, TreeMap.class));
            } catch (IOException e) {
                throw new CouchbaseLiteException("Cannot read " + file + ": " + e);
            }
        }
    }

    public String getName() {
        return name;
    }

    /** The document with this id, new (without properties) when it was never saved. */
    public Document getDocument(String documentId) {
        return new Document(this, documentId);
    }

    /** The document with this id, or null when it has no saved revision. */
    public synchronized Document getExistingDocument(String documentId) {
        return documents.containsKey(documentId) ? new Document(this, documentId) : null;
    }

    public synchronized int getDocumentCount() {
        return documents.size();
    }

    public synchronized View getView(String viewName) {
        View view = views.get(viewName);
        if (view == null) {
            view = new View(this, viewName);
            views.put(viewName, view);
        }
        return view;
    }

    /** Removes the database and its file; getDatabase then opens a new, empty one. */
    public synchronized void delete() throws CouchbaseLiteException {
        open = false;
        documents.clear();
        manager.forgetDatabase(name);
        if (file.exists() && !file.delete()) {
            throw new CouchbaseLiteException("Cannot delete " + file);
        }
    }

    public void runAsync(final AsyncTask task) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                task.run(Database.this);
            }
        }).start();
    }

    synchronized SavedRevision getCurrentRevision(String documentId) {
        Map<String, Object> properties = documents.get(documentId);
        return properties == null ? null : new SavedRevision((String) properties.get("_rev"), copy(properties));
    }

    /** Saves a new revision; _rev must name the current one (none for a new document). */
    synchronized SavedRevision putProperties(String documentId, Map<String, Object> properties) throws CouchbaseLiteException {
        checkOpen();
        Map<String, Object> current = documents.get(documentId);
        String currentRevId = current == null ? null : (String) current.get("_rev");
        Object givenRevId = properties.get("_rev");
        if (currentRevId == null ? givenRevId != null : !currentRevId.equals(givenRevId)) {
            throw new CouchbaseLiteException("Document update conflict: " + documentId);
        }
        int generation = currentRevId == null ? 1 : Integer.parseInt(currentRevId.substring(0, currentRevId.indexOf('-'))) + 1;
        Map<String, Object> saved = copy(properties);
        saved.put("_id", documentId);
        saved.put("_rev", generation + "-" + UUID.randomUUID().toString().replace("-", ""));
        documents.put(documentId, saved);
        save();
        return new SavedRevision((String) saved.get("_rev"), copy(saved));
    }

    synchronized boolean deleteDocument(String documentId) throws CouchbaseLiteException {
        if (documents.remove(documentId) == null) {
            return false;
        }
        save();
        return true;
    }

    /** Current properties of every document, in document id order. */
    synchronized Map<String, Map<String, Object>> allDocuments() throws CouchbaseLiteException {
        checkOpen();
        Map<String, Map<String, Object>> all = new LinkedHashMap<String, Map<String, Object>>();
        for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
            all.put(entry.getKey(), copy(entry.getValue()));
        }
        return all;
    }

    private void checkOpen() throws CouchbaseLiteException {
        if (!open) {
            throw new CouchbaseLiteException("Database " + name + " was deleted");
        }
    }

    private void save() throws CouchbaseLiteException {
        try {
            mapper.writeValue(file, documents);
        } catch (IOException e) {
            throw new CouchbaseLiteException("Cannot write " + file + ": " + e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> copy(Map<String, Object> properties) {
        try {
            return mapper.readValue(mapper.writeValueAsBytes(properties), LinkedHashMap.class);
        } catch (IOException e) {
            throw new IllegalArgumentException("Properties are not JSON values: " + e);
        }
    }
}
