/*
 * Stand-in for Couchbase Lite 1.x (com.couchbase.lite), whose storage needs a native SQLite
 * library not served for the JVM. Part of a small document store that really keeps the
 * documents: in memory, saved as one JSON file per database.
 */
package com.couchbase.lite;

/**
 * A named map function over a database's documents. The index is made afresh by each query, so
 * there is no stored index to delete.
 */
public class View {

    private final Database database;
    private final String name;
    private Mapper mapper;

    View(Database database, String name) {
        this.database = database;
        this.name = name;
    }

    public boolean setMap(Mapper mapBlock, String version) {
        this.mapper = mapBlock;
        return true;
    }

    public Query createQuery() {
        return new Query(database, this);
    }

    public void deleteIndex() {
    }

    Mapper getMapper() {
        return mapper;
    }
}
