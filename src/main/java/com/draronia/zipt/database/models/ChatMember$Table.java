package com.draronia.zipt.database.models;

/**
 * Column names of the ChatMember table for building queries. Each value must match the strings in
 * ChatMember$Adapter.
 */
public final class ChatMember$Table {
    public static final String TABLE_NAME = "ChatMember";
    public static final String ID = "id";
    public static final String ROOMID = "roomId";
    public static final String PHONENUMBERID = "phoneNumberId";
    public static final String NAME = "name";
    public static final String AVATAR = "avatar";
    public static final String USERID = "userId";
}
