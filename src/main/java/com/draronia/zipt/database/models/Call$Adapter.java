/*
 * Lets DBFlow store Call objects in SQLite. It creates the table, binds a Call's fields to an
 * insert statement or to ContentValues, fills a Call from a cursor, and builds the where-clause on
 * the auto-increment id. The positional binds 1 to 4 must follow the column order of
 * getInsertStatementQuery, and every column name must match Call$Table. A Call counts as stored
 * once its id is above zero, and DBFlow writes the new row id back through updateAutoIncrement.
 */
package com.draronia.zipt.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * DBFlow adapter that maps Call to the Call table. The column names used here must match the
 * constants in Call$Table.
 */
public final class Call$Adapter extends ModelAdapter<Call> {

    @Override
    public final Class<Call> getModelClass() {
        return Call.class;
    }

    @Override
    public final String getTableName() {
        return "Call";
    }

    @Override
    protected final String getInsertStatementQuery() {
        // The id column is left out so SQLite assigns it. The upper-case names still hit the
        // lower-case columns because SQLite column names ignore case.
        return "INSERT INTO `Call` (`TIME`, `TYPECALL`, `TYPEZIPT`, `NUMBERID`) VALUES (?, ?, ?, ?)";
    }

    @Override
    public final void bindToStatement(SQLiteStatement statement, Call call) {
        statement.bindLong(1, call.time);
        statement.bindLong(2, call.typeCall);
        statement.bindLong(3, call.typeZipt);
        // numberId is the only nullable field, so it alone needs a bindNull branch. The long and
        // int fields always bind a value, 0 included.
        if (call.numberId != null) {
            statement.bindString(4, call.numberId);
        } else {
            statement.bindNull(4);
        }
    }

    @Override
    public final void bindToContentValues(ContentValues contentValues, Call call) {
        // Puts id in as well, which bindToInsertValues leaves out, so these values name the row
        // itself.
        contentValues.put("id", call.id);
        contentValues.put("time", call.time);
        contentValues.put("typeCall", call.typeCall);
        contentValues.put("typeZipt", call.typeZipt);
        if (call.numberId != null) {
            contentValues.put("numberId", call.numberId);
        } else {
            contentValues.putNull("numberId");
        }
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, Call call) {
        contentValues.put("time", call.time);
        contentValues.put("typeCall", call.typeCall);
        contentValues.put("typeZipt", call.typeZipt);
        if (call.numberId != null) {
            contentValues.put("numberId", call.numberId);
        } else {
            contentValues.putNull("numberId");
        }
    }

    @Override
    public final boolean exists(Call call) {
        // An id of 0, the default of a new Call, means not yet inserted. After an insert,
        // updateAutoIncrement sets the row id, and from then on this returns true.
        return call.id > 0;
    }

    @Override
    public final void loadFromCursor(Cursor cursor, Call call) {
        int index_id = cursor.getColumnIndex("id");
        // An index of -1 means the query did not select this column. The field then keeps its
        // current value, so a partial projection leaves the other fields as they were.
        if (index_id != -1) {
            call.id = cursor.getLong(index_id);
        }
        int index_time = cursor.getColumnIndex("time");
        if (index_time != -1) {
            call.time = cursor.getLong(index_time);
        }
        int index_typeCall = cursor.getColumnIndex("typeCall");
        if (index_typeCall != -1) {
            call.typeCall = cursor.getInt(index_typeCall);
        }
        int index_typeZipt = cursor.getColumnIndex("typeZipt");
        if (index_typeZipt != -1) {
            call.typeZipt = cursor.getInt(index_typeZipt);
        }
        int index_numberId = cursor.getColumnIndex("numberId");
        if (index_numberId != -1) {
            // A NULL cell sets numberId to null outright, so a reused Call object does not keep an
            // earlier number.
            if (cursor.isNull(index_numberId)) {
                call.numberId = null;
            } else {
                call.numberId = cursor.getString(index_numberId);
            }
        }
    }

    @Override
    public final void updateAutoIncrement(Call call, long id) {
        call.id = id;
    }

    @Override
    public final long getAutoIncrementingId(Call call) {
        return call.id;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    @Override
    public final ConditionQueryBuilder<Call> getPrimaryModelWhere(Call call) {
        return new ConditionQueryBuilder<Call>(Call.class, Condition.column("id").is(call.id));
    }

    @Override
    public final ConditionQueryBuilder<Call> createPrimaryModelWhere() {
        // Builds the same id condition with a "?" placeholder instead of a concrete id.
        return new ConditionQueryBuilder<Call>(Call.class, Condition.column("id").is("?"));
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS lets this run again without failing. AUTOINCREMENT stops SQLite from
        // reusing the ids of deleted rows.
        return "CREATE TABLE IF NOT EXISTS `Call`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `time` INTEGER, `typeCall` INTEGER, `typeZipt` INTEGER, `numberId` TEXT);";
    }

    @Override
    public final Call newInstance() {
        return new Call();
    }
}
