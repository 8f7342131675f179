/*
 * Maps Rate objects to and from the Rate table for DBFlow. It binds fields into insert statements
 * and ContentValues, reads them back from cursors, and supplies the create statement and key
 * handling. The id column is an autoincrement key: inserts leave it out, the database assigns it,
 * and updateAutoIncrement writes it back, after which exists reports the instance as stored. The
 * three text columns carry SQL NULL for null fields in both directions.
 */
package com.draronia.zipt.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * DBFlow adapter that maps Rate to the Rate table. The column names used here must match the
 * constants in Rate$Table.
 */
public final class Rate$Adapter extends ModelAdapter<Rate> {

    @Override
    public final Class<Rate> getModelClass() {
        return Rate.class;
    }

    @Override
    public final String getTableName() {
        return "Rate";
    }

    @Override
    protected final String getInsertStatementQuery() {
        // The upper-case column names bind to the lower-case columns of the creation query because
        // SQLite matches column names regardless of case. id is left out so the database assigns
        // it.
        return "INSERT INTO `Rate` (`CODE`, `DESTINATION`, `RPI`) VALUES (?, ?, ?)";
    }

    @Override
    public final void bindToStatement(SQLiteStatement statement, Rate rate) {
        // Parameter indexes start at 1 and follow the insert's column order: 1 code, 2
        // destination, 3 rpi; a null field is bound as SQL NULL.
        if (rate.code != null) {
            statement.bindString(1, rate.code);
        } else {
            statement.bindNull(1);
        }
        if (rate.destination != null) {
            statement.bindString(2, rate.destination);
        } else {
            statement.bindNull(2);
        }
        if (rate.rpi != null) {
            statement.bindString(3, rate.rpi);
        } else {
            statement.bindNull(3);
        }
    }

    @Override
    public final void bindToContentValues(ContentValues contentValues, Rate rate) {
        // This set includes id, while bindToInsertValues leaves it out so that an insert lets the
        // database assign it.
        contentValues.put("id", rate.id);
        if (rate.code != null) {
            contentValues.put("code", rate.code);
        } else {
            contentValues.putNull("code");
        }
        if (rate.destination != null) {
            contentValues.put("destination", rate.destination);
        } else {
            contentValues.putNull("destination");
        }
        if (rate.rpi != null) {
            contentValues.put("rpi", rate.rpi);
        } else {
            contentValues.putNull("rpi");
        }
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, Rate rate) {
        if (rate.code != null) {
            contentValues.put("code", rate.code);
        } else {
            contentValues.putNull("code");
        }
        if (rate.destination != null) {
            contentValues.put("destination", rate.destination);
        } else {
            contentValues.putNull("destination");
        }
        if (rate.rpi != null) {
            contentValues.put("rpi", rate.rpi);
        } else {
            contentValues.putNull("rpi");
        }
    }

    @Override
    public final boolean exists(Rate rate) {
        // No query is made: a Rate that was never inserted keeps id 0 and counts as new, and any
        // positive id counts as stored.
        return rate.id > 0;
    }

    @Override
    public final void loadFromCursor(Cursor cursor, Rate rate) {
        // Each column is read only when the cursor contains it, so a query that selects only some
        // columns leaves the other fields unchanged.
        int index_id = cursor.getColumnIndex("id");
        if (index_id != -1) {
            rate.id = cursor.getLong(index_id);
        }
        int index_code = cursor.getColumnIndex("code");
        if (index_code != -1) {
            // A SQL NULL text value becomes a null field rather than a string.
            if (cursor.isNull(index_code)) {
                rate.code = null;
            } else {
                rate.code = cursor.getString(index_code);
            }
        }
        int index_destination = cursor.getColumnIndex("destination");
        if (index_destination != -1) {
            if (cursor.isNull(index_destination)) {
                rate.destination = null;
            } else {
                rate.destination = cursor.getString(index_destination);
            }
        }
        int index_rpi = cursor.getColumnIndex("rpi");
        if (index_rpi != -1) {
            if (cursor.isNull(index_rpi)) {
                rate.rpi = null;
            } else {
                rate.rpi = cursor.getString(index_rpi);
            }
        }
    }

    @Override
    public final void updateAutoIncrement(Rate rate, long id) {
        // Receives the id the database assigned after an insert; from then on exists returns true
        // for this instance.
        rate.id = id;
    }

    @Override
    public final long getAutoIncrementingId(Rate rate) {
        return rate.id;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    @Override
    public final ConditionQueryBuilder<Rate> getPrimaryModelWhere(Rate rate) {
        return new ConditionQueryBuilder<Rate>(Rate.class, Condition.column("id").is(rate.id));
    }

    @Override
    public final ConditionQueryBuilder<Rate> createPrimaryModelWhere() {
        // Same condition as getPrimaryModelWhere, but with a ? placeholder in place of a concrete
        // id.
        return new ConditionQueryBuilder<Rate>(Rate.class, Condition.column("id").is("?"));
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS keeps the statement from failing when the table is already there, and
        // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows.
        return "CREATE TABLE IF NOT EXISTS `Rate`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `code` TEXT, `destination` TEXT, `rpi` TEXT);";
    }

    @Override
    public final Rate newInstance() {
        return new Rate();
    }
}
