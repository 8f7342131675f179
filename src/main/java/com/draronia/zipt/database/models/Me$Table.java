/*
 * Gathers the table name and each column name of the Me table as string constants, spelled exactly
 * as in the creation query in Me$Adapter, for use when building queries.
 */
package com.draronia.zipt.database.models;

public final class Me$Table {
  public static final String TABLE_NAME = "Me";

  /**
   * The constant names are upper case like the insert query's columns, while their values keep the
   * mixed case that Me$Container's HashMap needs for its case-sensitive lookups.
   */
  public static final String ID = "id";

  public static final String NAME = "name";

  public static final String EMAIL = "email";

  public static final String USERPHOTOPATH = "userPhotoPath";

  public static final String WEBPHOTOURL = "webPhotoUrl";

  public static final String MYCOUNTRYPHONECODE = "myCountryPhoneCode";

  public static final String MYPHONENUMBER = "myPhoneNumber";

  public static final String ISTOPUPON = "isTopUpOn";

  public static final String TOPUPALERTAMOUNT = "topUpAlertAmount";

  public static final String TIMESTAMP = "timeStamp";

  public static final String DATEOFBIRTHTIMESTAMP = "dateOfBirthTimestamp";

  public static final String NATIONALITY = "nationality";

  public static final String PUSHTOKEN = "pushToken";

  public static final String CHATTOKEN = "chatToken";

  public static final String BALANCE = "balance";

  public static final String AMBASSADORS = "ambassadors";

  public static final String GENDER = "gender";

  public static final String REGISTRATIONTIMESTAMP = "registrationTimestamp";
}
