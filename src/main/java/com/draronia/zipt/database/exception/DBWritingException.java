package com.draronia.zipt.database.exception;

/**
 * Thrown when a DBFlow save or update fails.
 */
public class DBWritingException extends Exception {

    public DBWritingException() {
        super("Writing to the local database failed");
    }
}
