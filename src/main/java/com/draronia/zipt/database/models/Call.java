package com.draronia.zipt.database.models;

import com.draronia.zipt.extendables.BaseModelDatabase;

/**
 * One call-log entry. numberId holds the dialled or calling number as stored in Numbers.number;
 * typeCall 3 is a missed call.
 */
public class Call extends BaseModelDatabase {

    long id;
    long time;
    int typeCall;
    int typeZipt;
    String numberId;

    public Call() {
    }

    public int getTypeCall() {
        return typeCall;
    }
}
