package com.draronia.zipt.database.models;

/**
 * Column names of the ZiptBundle table for building queries. Each value must match the strings in
 * ZiptBundle$Adapter.
 */
public final class ZiptBundle$Table {
    public static final String TABLE_NAME = "ZiptBundle";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String CREATEDON = "createdOn";
    public static final String BALANCE = "balance";
    public static final String ACTIVATIONDATE = "activationDate";
    public static final String EXPIRATIONDATE = "expirationDate";
    public static final String MINUTES = "minutes";
    public static final String PERIOD = "period";
    public static final String PRICE = "price";
    public static final String ACTIVE = "active";
    public static final String COUNTRYCOUNT = "countryCount";
}
