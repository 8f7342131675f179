/*
 * String constants naming each column of the UserCall query result. The adapter passes the same
 * literal strings to getColumnIndex, so renaming a column here means renaming it there as well.
 */
package com.draronia.zipt.models;

public final class UserCall$QueryModel {

    public static final String CALLID = "callId";
    public static final String CONTACTNAME = "contactName";
    public static final String CONTACTWEBIMAGE = "contactWebImage";
    public static final String CONTACTLOCALIMAGE = "contactLocalImage";
    public static final String CONTACTCOLORHEX = "contactColorHex";
    public static final String CONTACTPHONEID = "contactPhoneId";
    public static final String TIME = "time";
    public static final String TYPECALL = "typeCall";
    public static final String TYPEZIPT = "typeZipt";
    public static final String NUMBERID = "numberId";
}
