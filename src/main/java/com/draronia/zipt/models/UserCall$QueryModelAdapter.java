/*
 * Fills a UserCall from the current row of a database cursor for DBFlow's query-model support, and
 * hands the library blank instances to fill through newInstance. Each column is looked up by name,
 * and its value is copied only when the query actually selected that column. A query that selects
 * only some columns therefore still loads, and the unselected fields keep the values newInstance
 * gave them.
 */
package com.draronia.zipt.models;

import android.database.Cursor;

import com.raizlabs.android.dbflow.structure.QueryModelAdapter;

public final class UserCall$QueryModelAdapter extends QueryModelAdapter<UserCall> {

    @Override
    public void loadFromCursor(Cursor cursor, UserCall model) {
        // getColumnIndex returns -1 when the result set has no such column; the check then skips
        // the setter, so the field keeps its current value.
        int index_callId = cursor.getColumnIndex("callId");
        if ((index_callId != -1)) {
            model.setCallId(cursor.getLong((index_callId)));
        }
        int index_contactName = cursor.getColumnIndex("contactName");
        if ((index_contactName != -1)) {
            // String columns test isNull first, so a SQL NULL is stored as a Java null explicitly
            // rather than depending on what getString returns for a null cell.
            if (cursor.isNull((index_contactName))) {
                model.setContactName(null);
            } else {
                model.setContactName(cursor.getString((index_contactName)));
            }
        }

        int index_contactWebImage = cursor.getColumnIndex("contactWebImage");
        if ((index_contactWebImage != -1)) {
            if (cursor.isNull((index_contactWebImage))) {
                model.setContactWebImage(null);
            } else {
                model.setContactWebImage(cursor.getString((index_contactWebImage)));
            }
        }

        int index_contactLocalImage = cursor.getColumnIndex("contactLocalImage");
        if ((index_contactLocalImage != -1)) {
            if (cursor.isNull((index_contactLocalImage))) {
                model.setContactLocalImage(null);
            } else {
                model.setContactLocalImage(cursor.getString((index_contactLocalImage)));
            }
        }

        int index_contactColorHex = cursor.getColumnIndex("contactColorHex");
        if ((index_contactColorHex != -1)) {
            if (cursor.isNull((index_contactColorHex))) {
                model.setContactColorHex(null);
            } else {
                model.setContactColorHex(cursor.getString((index_contactColorHex)));
            }
        }

        int index_contactPhoneId = cursor.getColumnIndex("contactPhoneId");
        if ((index_contactPhoneId != -1)) {
            if (cursor.isNull((index_contactPhoneId))) {
                model.setContactPhoneId(null);
            } else {
                model.setContactPhoneId(cursor.getString((index_contactPhoneId)));
            }
        }

        int index_time = cursor.getColumnIndex("time");
        if ((index_time != -1)) {
            // Primitive columns have no isNull check, so what a NULL time, typeCall or typeZipt
            // becomes depends on the cursor's getInt for null cells.
            model.setTime(cursor.getInt((index_time)));
        }

        int index_typeCall = cursor.getColumnIndex("typeCall");
        if ((index_typeCall != -1)) {
            model.setTypeCall(cursor.getInt((index_typeCall)));
        }

        int index_typeZipt = cursor.getColumnIndex("typeZipt");
        if ((index_typeZipt != -1)) {
            model.setTypeZipt(cursor.getInt((index_typeZipt)));
        }

        int index_numberId = cursor.getColumnIndex("numberId");
        if ((index_numberId != -1)) {
            // Read with getLong to match the long field, so large ids are not truncated to int.
            model.setNumberId(cursor.getLong((index_numberId)));
        }
    }

    /**
     * Returns a UserCall from the no-argument constructor: callId and numberId start at 0 and
     * strings at null, and these defaults survive for any column the query left out.
     */
    @Override
    public final UserCall newInstance() {
        return new UserCall();
    }
}
