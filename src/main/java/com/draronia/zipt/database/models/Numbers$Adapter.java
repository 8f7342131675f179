/*
 * Maps `Numbers` objects to and from the `Numbers` SQLite table for DBFlow. It binds fields into a
 * positional insert statement or into `ContentValues`, and reads rows back from a `Cursor` by
 * column name. It also supplies the table schema and the id-based where clauses. The `id` column
 * is `AUTOINCREMENT`, so inserts leave it out. After an insert, `updateAutoIncrement` stores the
 * new row id on the object, and `exists` then reports it as stored.
 */
package com.draronia.zipt.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class Numbers$Adapter extends ModelAdapter<Numbers> {

    @Override
    public final Class<Numbers> getModelClass() {
        return  Numbers.class;
    }

    @Override
    public final String getTableName() {
        return "Numbers";
    }

    @Override
    protected final String getInsertStatementQuery() {
        // The column list omits `id`, so SQLite assigns it. The nine placeholders are filled by
        // `bindToStatement` in exactly this order, so adding a column means changing both. SQLite
        // matches column names case-insensitively, so these upper-case names reach the camel-case
        // columns from `getCreationQuery`.
        return "INSERT INTO `Numbers` (`PHONECONTACTID`, `PHONENUMBERID`, `NUMBERTYPE`, `NUMBER`, `ISZIPT`, `TIMESTAMP`, `COUNTRYCODE`, `COUNTRYPHONECODE`, `CHATID`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }

    
    /**
     * Positions 1 to 9 follow the insert column order, with no `id`. `SQLiteStatement.bindString`
     * does not accept null, so each nullable `String` field (`number`, `countryCode`,
     * `countryPhoneCode`) gets an explicit `bindNull` to store SQL NULL.
     */
    @Override
    public final void bindToStatement(SQLiteStatement sqLiteStatement, Numbers numbers) {
        sqLiteStatement.bindLong(1, numbers.phoneContactId);
        sqLiteStatement.bindLong(2, numbers.phoneNumberId);
        sqLiteStatement.bindLong(3, numbers.numberType);
        if (numbers.number!= null) {
            sqLiteStatement.bindString(4, numbers.number);
        } else {
            sqLiteStatement.bindNull(4);
        }
        sqLiteStatement.bindLong(5, numbers.isZipt);
        sqLiteStatement.bindLong(6, numbers.timeStamp);
        if (numbers.countryCode!= null) {
            sqLiteStatement.bindString(7, numbers.countryCode);
        } else {
            sqLiteStatement.bindNull(7);
        }
        if (numbers.countryPhoneCode!= null) {
            sqLiteStatement.bindString(8, numbers.countryPhoneCode);
        } else {
            sqLiteStatement.bindNull(8);
        }
        sqLiteStatement.bindLong(9, numbers.chatId);
    }

    
    /**
     * Unlike `bindToInsertValues`, this includes `id`, so it describes the full row including its
     * key. The keys are the camel-case column names, and null strings become explicit NULL
     * entries.
     */
    @Override
    public final void bindToContentValues(ContentValues contentValues, Numbers numbers) {
        contentValues.put("id", numbers.id);
        contentValues.put("phoneContactId", numbers.phoneContactId);
        contentValues.put("phoneNumberId", numbers.phoneNumberId);
        contentValues.put("numberType", numbers.numberType);
        if (numbers.number!= null) {
            contentValues.put("number", numbers.number);
        } else {
            contentValues.putNull("number");
        }
        contentValues.put("isZipt", numbers.isZipt);
        contentValues.put("timeStamp", numbers.timeStamp);
        if (numbers.countryCode!= null) {
            contentValues.put("countryCode", numbers.countryCode);
        } else {
            contentValues.putNull("countryCode");
        }
        if (numbers.countryPhoneCode!= null) {
            contentValues.put("countryPhoneCode", numbers.countryPhoneCode);
        } else {
            contentValues.putNull("countryPhoneCode");
        }
        contentValues.put("chatId", numbers.chatId);
    }

    
    /**
     * Same values as `bindToContentValues` but without `id`, so the database picks the key on
     * insert.
     */
    @Override
    public final void bindToInsertValues(ContentValues contentValues, Numbers numbers) {
        contentValues.put("phoneContactId", numbers.phoneContactId);
        contentValues.put("phoneNumberId", numbers.phoneNumberId);
        contentValues.put("numberType", numbers.numberType);
        if (numbers.number!= null) {
            contentValues.put("number", numbers.number);
        } else {
            contentValues.putNull("number");
        }
        contentValues.put("isZipt", numbers.isZipt);
        contentValues.put("timeStamp", numbers.timeStamp);
        if (numbers.countryCode!= null) {
            contentValues.put("countryCode", numbers.countryCode);
        } else {
            contentValues.putNull("countryCode");
        }
        if (numbers.countryPhoneCode!= null) {
            contentValues.put("countryPhoneCode", numbers.countryPhoneCode);
        } else {
            contentValues.putNull("countryPhoneCode");
        }
        contentValues.put("chatId", numbers.chatId);
    }

    
    /**
     * A new object has `id` 0 because `long` fields default to 0. So `new Numbers()` gives false,
     * and only an id of 1 or more counts as stored.
     */
    @Override
    public final boolean exists(Numbers numbers) {
        return numbers.id > 0;
    }

    /**
     * `getColumnIndex` returns -1 for a column the cursor does not contain. In that case the field
     * keeps its current value, so a query selecting only some columns fills only those fields. For
     * text columns, `isNull` keeps SQL NULL as a Java null instead of reading it as a string.
     */
    @Override
    public final void loadFromCursor(Cursor cursor, Numbers numbers) {
        int index_id = cursor.getColumnIndex("id");
        if(index_id != -1) {
            numbers.id = cursor.getLong(index_id);
        }
        int index_phoneContactId = cursor.getColumnIndex("phoneContactId");
        if(index_phoneContactId != -1) {
            numbers.phoneContactId = cursor.getLong(index_phoneContactId);
        }
        int index_phoneNumberId = cursor.getColumnIndex("phoneNumberId");
        if(index_phoneNumberId != -1) {
            numbers.phoneNumberId = cursor.getLong(index_phoneNumberId);
        }
        int index_numberType = cursor.getColumnIndex("numberType");
        if(index_numberType != -1) {
            numbers.numberType = cursor.getInt(index_numberType);
        }
        int index_number = cursor.getColumnIndex("number");
        if(index_number != -1) {
            if (cursor.isNull(index_number)) {
                numbers.number = null;
            } else {
                numbers.number = cursor.getString(index_number);
            }
        }
        int index_isZipt = cursor.getColumnIndex("isZipt");
        if(index_isZipt != -1) {
            numbers.isZipt = cursor.getInt(index_isZipt);
        }
        int index_timeStamp = cursor.getColumnIndex("timeStamp");
        if(index_timeStamp != -1) {
            numbers.timeStamp = cursor.getLong(index_timeStamp);
        }
        int index_countryCode = cursor.getColumnIndex("countryCode");
        if(index_countryCode != -1) {
            if (cursor.isNull(index_countryCode)) {
                numbers.countryCode = null;
            } else {
                numbers.countryCode = cursor.getString(index_countryCode);
            }
        }
        int index_countryPhoneCode = cursor.getColumnIndex("countryPhoneCode");
        if(index_countryPhoneCode != -1) {
            if (cursor.isNull(index_countryPhoneCode)) {
                numbers.countryPhoneCode = null;
            } else {
                numbers.countryPhoneCode = cursor.getString(index_countryPhoneCode);
            }
        }
        int index_chatId = cursor.getColumnIndex("chatId");
        if(index_chatId != -1) {
            numbers.chatId = cursor.getLong(index_chatId);
        }
    }

    
    /**
     * Receives the row id produced by an insert, so `exists` returns true for this object
     * afterwards.
     */
    @Override
    public final void updateAutoIncrement(Numbers numbers, long id) {
        numbers.id = id;
    }

    
    @Override
    public final long getAutoIncrementingId(Numbers numbers) {
        return numbers.id;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    
    /**
     * Matches the single row whose `id` equals this object's `id`.
     */
    @Override
    public final ConditionQueryBuilder<Numbers> getPrimaryModelWhere(Numbers numbers) {
        return new ConditionQueryBuilder<Numbers>(Numbers.class, Condition.column("id").is(numbers.id));
    }

    
    
    /**
     * Same shape as `getPrimaryModelWhere`, but with `"?"` in place of a concrete id value.
     */
    @Override
    public final ConditionQueryBuilder<Numbers> createPrimaryModelWhere() {
        return new ConditionQueryBuilder<Numbers>(Numbers.class, Condition.column("id").is("?"));
    }

    /**
     * `phoneNumberId` and `number` are each `UNIQUE ON CONFLICT FAIL`. A second row with the same
     * number string therefore makes the statement fail instead of adding a duplicate. `isZipt` and
     * `chatId` default to 0 when a row omits them.
     */
    @Override
    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `Numbers`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `phoneContactId` INTEGER, `phoneNumberId` INTEGER UNIQUE ON CONFLICT FAIL, `numberType` INTEGER, `number` TEXT UNIQUE ON CONFLICT FAIL, `isZipt` INTEGER DEFAULT 0, `timeStamp` INTEGER, `countryCode` TEXT, `countryPhoneCode` TEXT, `chatId` INTEGER DEFAULT 0);";
    }

    @Override
    public final Numbers newInstance() {
        return new Numbers();
    }
}
