package com.draronia.zipt.database.models;

/**
 * Column names of the Users table for building queries. Each value must match the strings in
 * Users$Adapter.
 */
public final class Users$Table {
    public static final String TABLE_NAME = "Users";
    public static final String ID = "id";
    public static final String PHONECONTACTID = "phoneContactId";
    public static final String NAME = "name";
    public static final String TIMESTAMP = "timeStamp";
    public static final String COLORHEX = "colorHex";
    public static final String WEBPHOTOURL = "webPhotoUrl";
    public static final String USERPHOTOPATH = "userPhotoPath";
    public static final String FAVORED = "favored";
    public static final String ZIPTTYPE = "ziptType";
    public static final String CHATID = "chatId";
    public static final String USERWEBID = "userWebId";
}
