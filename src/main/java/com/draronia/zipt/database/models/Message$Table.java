/*
 * Column names of the Message table as string constants, so queries such as the messageId lookup
 * in Message.updateLocalFilePathInDb can name columns without literals.
 */
package com.draronia.zipt.database.models;

/**
 * Column names of the Message table for building queries. Each value must match the strings in
 * Message$Adapter.
 */
public final class Message$Table {
    /**
     * TABLE_NAME names the table; each other constant names one column, spelled exactly like the
     * Message field it stores.
     */
    public static final String TABLE_NAME = "Message";
    public static final String ID = "id";
    public static final String MESSAGEID = "messageId";
    public static final String USERID = "userId";
    public static final String ROOMID = "roomId";
    public static final String TYPE = "type";
    public static final String MESSAGE = "message";
    public static final String CREATED = "created";
    public static final String FILEID = "fileId";
    public static final String THUMBID = "thumbId";
    public static final String LOCALID = "localId";
    public static final String LOCALFILEPATH = "localFilePath";
    public static final String STATUS = "status";
    public static final String LAT = "lat";
    public static final String LON = "lon";
    public static final String DATA = "data";
}
