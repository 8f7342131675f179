package com.draronia.zipt.database.models;

/**
 * Column names of the Call table for building queries. Each value must match the strings in
 * Call$Adapter.
 */
public final class Call$Table {
    public static final String TABLE_NAME = "Call";
    public static final String ID = "id";
    public static final String TIME = "time";
    public static final String TYPECALL = "typeCall";
    public static final String TYPEZIPT = "typeZipt";
    public static final String NUMBERID = "numberId";
}
