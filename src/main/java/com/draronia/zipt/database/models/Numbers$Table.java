/*
 * Holds the `Numbers` table name and its camel-case column names as constants, matching the keys
 * and column names used by `Numbers$Adapter`, so queries can name columns without repeating string
 * literals.
 */
package com.draronia.zipt.database.models;

public final class Numbers$Table {
    public static final String TABLE_NAME = "Numbers";
    public static final String ID = "id";
    public static final String PHONECONTACTID = "phoneContactId";
    public static final String PHONENUMBERID = "phoneNumberId";
    public static final String NUMBERTYPE = "numberType";
    public static final String NUMBER = "number";
    public static final String ISZIPT = "isZipt";
    public static final String TIMESTAMP= "timeStamp";
    public static final String COUNTRYCODE = "countryCode";
    public static final String COUNTRYPHONECODE= "countryPhoneCode";
    public static final String CHATID= "chatId";

}
