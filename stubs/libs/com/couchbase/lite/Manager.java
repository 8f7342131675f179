/*
 * Stand-in for Couchbase Lite 1.x (com.couchbase.lite), whose storage needs a native SQLite
 * library not served for the JVM. Part of a small document store that really keeps the
 * documents: in memory, saved as one JSON file per database.
 */
package com.couchbase.lite;

import com.couchbase.lite.android.AndroidContext;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** Opens the databases kept in one directory of the app. */
public class Manager {

    public static final ManagerOptions DEFAULT_OPTIONS = new ManagerOptions();

    private final File directory;
    private final Map<String, Database> databases = new HashMap<String, Database>();

    public Manager(AndroidContext context, ManagerOptions options) throws IOException {
        directory = new File(context.getFilesDir(), "couchbase-lite");
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
    }

    /** Same rule as Couchbase Lite: a lowercase letter, then lowercase letters, digits or _$()+-/ */
    public static boolean isValidDatabaseName(String name) {
        return name != null && name.length() < 240 && name.matches("[a-z][a-z0-9_$()+/-]*");
    }

    /** Opens the named database, creating it when it does not exist yet. */
    public synchronized Database getDatabase(String name) throws CouchbaseLiteException {
        if (!isValidDatabaseName(name)) {
            throw new CouchbaseLiteException("Invalid database name: " + name);
        }
        Database database = databases.get(name);
        if (database == null) {
            database = new Database(this, name, new File(directory, name.replace('/', '_') + ".json"));
            databases.put(name, database);
        }
        return database;
    }

    synchronized void forgetDatabase(String name) {
        databases.remove(name);
    }
}
