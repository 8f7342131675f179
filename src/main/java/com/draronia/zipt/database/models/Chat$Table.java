/*
 * Holds the column and table names that Chat$Adapter and Chat$Container use as keys. Each value
 * must equal the column name in the creation query, and "id", "name" and "image" must equal the
 * literals the adapters use. Otherwise getColumnIndex returns -1 and map lookups return null.
 */
package com.draronia.zipt.database.models;

public final class Chat$Table {
    public static final String ADDAT = "addAt";
    public static final String DELETEDAT = "deletedAt";
    public static final String ID = "id";
    public static final String IMAGE = "image";
    public static final String LASTMESSAGETEXT = "lastMessageText";
    public static final String LASTMESSAGETYPE = "lastMessageType";
    public static final String LOCALIMAGEPATH = "localImagePath";
    public static final String MODIFIED = "modified";
    public static final String NAME = "name";
    public static final String OWNER = "owner";
    public static final String REMOVEDMEFROMCHAT = "removedMeFromChat";
    public static final String ROOMID = "roomId";
    public static final String TABLE_NAME = "Chat";
    public static final String THUMB = "thumb";
    public static final String TYPE = "type";
    public static final String UNREADCOUNT = "unreadCount";
}
