/*
 * Maps ZiptBundle objects to and from the ZiptBundle table for DBFlow. It supplies the table name
 * and creation SQL, binds the eleven text fields into the compiled insert statement or into
 * ContentValues, fills a model from a cursor row, and builds the where clause on the text id that
 * finds a row. Every column is TEXT and every field a String, so each step is a null check
 * followed by a string bind or read. Columns are handled in the same order throughout: id, name,
 * createdOn, balance, activationDate, expirationDate, minutes, period, price, active,
 * countryCount.
 */
package com.draronia.zipt.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * DBFlow adapter that maps ZiptBundle to the ZiptBundle table. The column names used here must match the
 * constants in ZiptBundle$Table.
 */
public final class ZiptBundle$Adapter extends ModelAdapter<ZiptBundle> {

    /**
     * Tells DBFlow which model class this adapter serves.
     */
    @Override
    public final Class<ZiptBundle> getModelClass() {
        return ZiptBundle.class;
    }

    @Override
    public final String getTableName() {
        // Has to name the same table as the CREATE and INSERT statements below.
        return "ZiptBundle";
    }

    @Override
    protected final String getInsertStatementQuery() {
        // The eleven placeholders are bound by position in bindToStatement, so the column order
        // here and the bind indexes 1 to 11 must stay in step. Column names are upper case here
        // and lower case in the creation query; SQLite matches column names without regard to
        // case, so both refer to the same columns.
        return "INSERT INTO `ZiptBundle` (`ID`, `NAME`, `CREATEDON`, `BALANCE`, `ACTIVATIONDATE`, `EXPIRATIONDATE`, `MINUTES`, `PERIOD`, `PRICE`, `ACTIVE`, `COUNTRYCOUNT`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }

    @Override
    public final void bindToStatement(SQLiteStatement statement, ZiptBundle ziptBundle) {
        // A null field is bound as SQL NULL, so every one of the eleven placeholders gets a value.
        if (ziptBundle.id != null) {
            statement.bindString(1, ziptBundle.id);
        } else {
            statement.bindNull(1);
        }
        if (ziptBundle.name != null) {
            statement.bindString(2, ziptBundle.name);
        } else {
            statement.bindNull(2);
        }
        if (ziptBundle.createdOn != null) {
            statement.bindString(3, ziptBundle.createdOn);
        } else {
            statement.bindNull(3);
        }
        if (ziptBundle.balance != null) {
            statement.bindString(4, ziptBundle.balance);
        } else {
            statement.bindNull(4);
        }
        if (ziptBundle.activationDate != null) {
            statement.bindString(5, ziptBundle.activationDate);
        } else {
            statement.bindNull(5);
        }
        if (ziptBundle.expirationDate != null) {
            statement.bindString(6, ziptBundle.expirationDate);
        } else {
            statement.bindNull(6);
        }
        if (ziptBundle.minutes != null) {
            statement.bindString(7, ziptBundle.minutes);
        } else {
            statement.bindNull(7);
        }
        if (ziptBundle.period != null) {
            statement.bindString(8, ziptBundle.period);
        } else {
            statement.bindNull(8);
        }
        if (ziptBundle.price != null) {
            statement.bindString(9, ziptBundle.price);
        } else {
            statement.bindNull(9);
        }
        // Stored as text exactly as set, not as a boolean or integer.
        if (ziptBundle.active != null) {
            statement.bindString(10, ziptBundle.active);
        } else {
            statement.bindNull(10);
        }
        if (ziptBundle.countryCount != null) {
            statement.bindString(11, ziptBundle.countryCount);
        } else {
            statement.bindNull(11);
        }
    }

    @Override
    public final void bindToContentValues(ContentValues contentValues, ZiptBundle ziptBundle) {
        // Keys are the lower-case column names from the creation query. A null field is put as an
        // explicit null, so an update through these values clears the column instead of leaving
        // the old value.
        if (ziptBundle.id != null) {
            contentValues.put("id", ziptBundle.id);
        } else {
            contentValues.putNull("id");
        }
        if (ziptBundle.name != null) {
            contentValues.put("name", ziptBundle.name);
        } else {
            contentValues.putNull("name");
        }
        if (ziptBundle.createdOn != null) {
            contentValues.put("createdOn", ziptBundle.createdOn);
        } else {
            contentValues.putNull("createdOn");
        }
        if (ziptBundle.balance != null) {
            contentValues.put("balance", ziptBundle.balance);
        } else {
            contentValues.putNull("balance");
        }
        if (ziptBundle.activationDate != null) {
            contentValues.put("activationDate", ziptBundle.activationDate);
        } else {
            contentValues.putNull("activationDate");
        }
        if (ziptBundle.expirationDate != null) {
            contentValues.put("expirationDate", ziptBundle.expirationDate);
        } else {
            contentValues.putNull("expirationDate");
        }
        if (ziptBundle.minutes != null) {
            contentValues.put("minutes", ziptBundle.minutes);
        } else {
            contentValues.putNull("minutes");
        }
        if (ziptBundle.period != null) {
            contentValues.put("period", ziptBundle.period);
        } else {
            contentValues.putNull("period");
        }
        if (ziptBundle.price != null) {
            contentValues.put("price", ziptBundle.price);
        } else {
            contentValues.putNull("price");
        }
        if (ziptBundle.active != null) {
            contentValues.put("active", ziptBundle.active);
        } else {
            contentValues.putNull("active");
        }
        if (ziptBundle.countryCount != null) {
            contentValues.put("countryCount", ziptBundle.countryCount);
        } else {
            contentValues.putNull("countryCount");
        }
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, ZiptBundle ziptBundle) {
        // Same content as bindToContentValues: the id is a text key set on the model, not an
        // autoincrement one, so it has to be part of every insert.
        if (ziptBundle.id != null) {
            contentValues.put("id", ziptBundle.id);
        } else {
            contentValues.putNull("id");
        }
        if (ziptBundle.name != null) {
            contentValues.put("name", ziptBundle.name);
        } else {
            contentValues.putNull("name");
        }
        if (ziptBundle.createdOn != null) {
            contentValues.put("createdOn", ziptBundle.createdOn);
        } else {
            contentValues.putNull("createdOn");
        }
        if (ziptBundle.balance != null) {
            contentValues.put("balance", ziptBundle.balance);
        } else {
            contentValues.putNull("balance");
        }
        if (ziptBundle.activationDate != null) {
            contentValues.put("activationDate", ziptBundle.activationDate);
        } else {
            contentValues.putNull("activationDate");
        }
        if (ziptBundle.expirationDate != null) {
            contentValues.put("expirationDate", ziptBundle.expirationDate);
        } else {
            contentValues.putNull("expirationDate");
        }
        if (ziptBundle.minutes != null) {
            contentValues.put("minutes", ziptBundle.minutes);
        } else {
            contentValues.putNull("minutes");
        }
        if (ziptBundle.period != null) {
            contentValues.put("period", ziptBundle.period);
        } else {
            contentValues.putNull("period");
        }
        if (ziptBundle.price != null) {
            contentValues.put("price", ziptBundle.price);
        } else {
            contentValues.putNull("price");
        }
        if (ziptBundle.active != null) {
            contentValues.put("active", ziptBundle.active);
        } else {
            contentValues.putNull("active");
        }
        if (ziptBundle.countryCount != null) {
            contentValues.put("countryCount", ziptBundle.countryCount);
        } else {
            contentValues.putNull("countryCount");
        }
    }

    @Override
    public final boolean exists(ZiptBundle ziptBundle) {
        // Decides existence from the id alone without querying the table. Any bundle with a
        // non-null id counts as existing, even when no row with that id has been stored yet.
        return ziptBundle.id != null;
    }

    @Override
    public final void loadFromCursor(Cursor cursor, ZiptBundle ziptBundle) {
        // Each column is looked up by name; a column missing from the cursor (index -1) leaves the
        // field as it was, and an SQL NULL sets it to null. For example, a cursor holding only id
        // and name changes those two fields and leaves price and the rest untouched.
        int index_id = cursor.getColumnIndex("id");
        if (index_id != -1) {
            if (cursor.isNull(index_id)) {
                ziptBundle.id = null;
            } else {
                ziptBundle.id = cursor.getString(index_id);
            }
        }
        int index_name = cursor.getColumnIndex("name");
        if (index_name != -1) {
            if (cursor.isNull(index_name)) {
                ziptBundle.name = null;
            } else {
                ziptBundle.name = cursor.getString(index_name);
            }
        }
        int index_createdOn = cursor.getColumnIndex("createdOn");
        if (index_createdOn != -1) {
            if (cursor.isNull(index_createdOn)) {
                ziptBundle.createdOn = null;
            } else {
                ziptBundle.createdOn = cursor.getString(index_createdOn);
            }
        }
        int index_balance = cursor.getColumnIndex("balance");
        if (index_balance != -1) {
            if (cursor.isNull(index_balance)) {
                ziptBundle.balance = null;
            } else {
                ziptBundle.balance = cursor.getString(index_balance);
            }
        }
        int index_activationDate = cursor.getColumnIndex("activationDate");
        if (index_activationDate != -1) {
            if (cursor.isNull(index_activationDate)) {
                ziptBundle.activationDate = null;
            } else {
                ziptBundle.activationDate = cursor.getString(index_activationDate);
            }
        }
        int index_expirationDate = cursor.getColumnIndex("expirationDate");
        if (index_expirationDate != -1) {
            if (cursor.isNull(index_expirationDate)) {
                ziptBundle.expirationDate = null;
            } else {
                ziptBundle.expirationDate = cursor.getString(index_expirationDate);
            }
        }
        int index_minutes = cursor.getColumnIndex("minutes");
        if (index_minutes != -1) {
            if (cursor.isNull(index_minutes)) {
                ziptBundle.minutes = null;
            } else {
                ziptBundle.minutes = cursor.getString(index_minutes);
            }
        }
        int index_period = cursor.getColumnIndex("period");
        if (index_period != -1) {
            if (cursor.isNull(index_period)) {
                ziptBundle.period = null;
            } else {
                ziptBundle.period = cursor.getString(index_period);
            }
        }
        int index_price = cursor.getColumnIndex("price");
        if (index_price != -1) {
            if (cursor.isNull(index_price)) {
                ziptBundle.price = null;
            } else {
                ziptBundle.price = cursor.getString(index_price);
            }
        }
        int index_active = cursor.getColumnIndex("active");
        if (index_active != -1) {
            if (cursor.isNull(index_active)) {
                ziptBundle.active = null;
            } else {
                ziptBundle.active = cursor.getString(index_active);
            }
        }
        // Order does not matter in this method, since each column is found by name rather than by
        // position.
        int index_countryCount = cursor.getColumnIndex("countryCount");
        if (index_countryCount != -1) {
            if (cursor.isNull(index_countryCount)) {
                ziptBundle.countryCount = null;
            } else {
                ziptBundle.countryCount = cursor.getString(index_countryCount);
            }
        }
    }

    @Override
    public final ConditionQueryBuilder<ZiptBundle> getPrimaryModelWhere(ZiptBundle ziptBundle) {
        // Matches the row whose id equals this bundle's id, the clause that finds the bundle's own
        // row.
        return new ConditionQueryBuilder<ZiptBundle>(ZiptBundle.class, Condition.column("id").is(ziptBundle.id));
    }

    @Override
    public final ConditionQueryBuilder<ZiptBundle> createPrimaryModelWhere() {
        // The same clause, with "?" in place of a concrete id.
        return new ConditionQueryBuilder<ZiptBundle>(ZiptBundle.class, Condition.column("id").is("?"));
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS makes repeated creation a no-op, so an existing table keeps its data and
        // its old layout. A changed column list here does not alter a table already on the device.
        return "CREATE TABLE IF NOT EXISTS `ZiptBundle`(`id` TEXT PRIMARY KEY, `name` TEXT, `createdOn` TEXT, `balance` TEXT, `activationDate` TEXT, `expirationDate` TEXT, `minutes` TEXT, `period` TEXT, `price` TEXT, `active` TEXT, `countryCount` TEXT);";
    }

    @Override
    public final ZiptBundle newInstance() {
        // Gives DBFlow an empty bundle that loadFromCursor then fills.
        return new ZiptBundle();
    }
}
