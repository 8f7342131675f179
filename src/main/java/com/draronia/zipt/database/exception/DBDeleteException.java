package com.draronia.zipt.database.exception;

/**
 * Thrown when deleting rows from the local database fails.
 */
public class DBDeleteException extends Exception {

    public DBDeleteException() {
        super("Deleting from the local database failed");
    }
}
