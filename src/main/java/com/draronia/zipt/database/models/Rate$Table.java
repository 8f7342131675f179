package com.draronia.zipt.database.models;

/**
 * Column names of the Rate table for building queries. Each value must match the strings in
 * Rate$Adapter.
 */
public final class Rate$Table {
    public static final String TABLE_NAME = "Rate";
    public static final String ID = "id";
    public static final String CODE = "code";
    public static final String DESTINATION = "destination";
    public static final String RPI = "rpi";
}
