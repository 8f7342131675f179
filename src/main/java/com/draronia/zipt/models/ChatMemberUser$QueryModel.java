/*
 * Holds the column names used for ChatMemberUser query results. ChatMemberUser$QueryModelAdapter
 * looks up its cursor columns with the same literal strings, so a rename must be made in both
 * places.
 */
package com.draronia.zipt.models;

public final class ChatMemberUser$QueryModel {

    public static final String PHONENUMBERID = "phoneNumberId";

    public static final String LOCALNAME = "localName";

    public static final String LOCALWEBIMAGE = "localWebImage";

    public static final String LOCALIMAGE = "localImage";

    public static final String LOCALHEXCOLOR = "localHexColor";

    public static final String CHATSERVERNAME = "chatServerName";

    public static final String CHATSERVERIMAGE = "chatServerImage";

    public static final String CHATSERVERUSERID = "chatServerUserId";
}
