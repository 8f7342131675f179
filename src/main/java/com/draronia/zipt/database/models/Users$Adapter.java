/*
 * Maps Users objects to and from the Users table for DBFlow, following the same pattern as the
 * Rate adapter: statement and ContentValues binding, cursor loading, autoincrement id handling and
 * the create statement. Ten columns besides id are written. The four text columns carry SQL NULL
 * for null fields, while the six numeric ones are always bound as numbers, so a Java default of 0
 * is stored as 0 rather than NULL. The column order of the insert statement fixes the bind indexes
 * used in bindToStatement.
 */
package com.draronia.zipt.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * DBFlow adapter that maps Users to the Users table. The column names used here must match the
 * constants in Users$Table.
 */
public final class Users$Adapter extends ModelAdapter<Users> {

    @Override
    public final Class<Users> getModelClass() {
        return Users.class;
    }

    @Override
    public final String getTableName() {
        return "Users";
    }

    @Override
    protected final String getInsertStatementQuery() {
        // The upper-case column names reach the lower-case columns of the creation query because
        // SQLite ignores case in column names; id is omitted so the database assigns it.
        return "INSERT INTO `Users` (`PHONECONTACTID`, `NAME`, `TIMESTAMP`, `COLORHEX`, `WEBPHOTOURL`, `USERPHOTOPATH`, `FAVORED`, `ZIPTTYPE`, `CHATID`, `USERWEBID`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }

    @Override
    public final void bindToStatement(SQLiteStatement statement, Users users) {
        // Indexes 1 to 10 follow the insert's column order: phoneContactId, name, timeStamp,
        // colorHex, webPhotoUrl, userPhotoPath, favored, ziptType, chatId, userWebId.
        statement.bindLong(1, users.phoneContactId);
        if (users.name != null) {
            statement.bindString(2, users.name);
        } else {
            statement.bindNull(2);
        }
        statement.bindLong(3, users.timeStamp);
        if (users.colorHex != null) {
            statement.bindString(4, users.colorHex);
        } else {
            statement.bindNull(4);
        }
        if (users.webPhotoUrl != null) {
            statement.bindString(5, users.webPhotoUrl);
        } else {
            statement.bindNull(5);
        }
        if (users.userPhotoPath != null) {
            statement.bindString(6, users.userPhotoPath);
        } else {
            statement.bindNull(6);
        }
        // favored and ziptType are bound through bindLong, so their values are widened to long.
        statement.bindLong(7, users.favored);
        statement.bindLong(8, users.ziptType);
        statement.bindLong(9, users.chatId);
        statement.bindLong(10, users.userWebId);
    }

    @Override
    public final void bindToContentValues(ContentValues contentValues, Users users) {
        // id is included here but left out of bindToInsertValues, so an insert through
        // ContentValues lets the database assign it.
        contentValues.put("id", users.id);
        contentValues.put("phoneContactId", users.phoneContactId);
        if (users.name != null) {
            contentValues.put("name", users.name);
        } else {
            contentValues.putNull("name");
        }
        contentValues.put("timeStamp", users.timeStamp);
        if (users.colorHex != null) {
            contentValues.put("colorHex", users.colorHex);
        } else {
            contentValues.putNull("colorHex");
        }
        if (users.webPhotoUrl != null) {
            contentValues.put("webPhotoUrl", users.webPhotoUrl);
        } else {
            contentValues.putNull("webPhotoUrl");
        }
        if (users.userPhotoPath != null) {
            contentValues.put("userPhotoPath", users.userPhotoPath);
        } else {
            contentValues.putNull("userPhotoPath");
        }
        contentValues.put("favored", users.favored);
        contentValues.put("ziptType", users.ziptType);
        contentValues.put("chatId", users.chatId);
        contentValues.put("userWebId", users.userWebId);
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, Users users) {
        contentValues.put("phoneContactId", users.phoneContactId);
        if (users.name != null) {
            contentValues.put("name", users.name);
        } else {
            contentValues.putNull("name");
        }
        contentValues.put("timeStamp", users.timeStamp);
        if (users.colorHex != null) {
            contentValues.put("colorHex", users.colorHex);
        } else {
            contentValues.putNull("colorHex");
        }
        if (users.webPhotoUrl != null) {
            contentValues.put("webPhotoUrl", users.webPhotoUrl);
        } else {
            contentValues.putNull("webPhotoUrl");
        }
        if (users.userPhotoPath != null) {
            contentValues.put("userPhotoPath", users.userPhotoPath);
        } else {
            contentValues.putNull("userPhotoPath");
        }
        contentValues.put("favored", users.favored);
        contentValues.put("ziptType", users.ziptType);
        contentValues.put("chatId", users.chatId);
        contentValues.put("userWebId", users.userWebId);
    }

    @Override
    public final boolean exists(Users users) {
        // No query is made: a positive id means the row is stored, and 0 means it was never
        // inserted.
        return users.id > 0;
    }

    @Override
    public final void loadFromCursor(Cursor cursor, Users users) {
        // Each column is read only if the cursor has it; a field whose column is absent keeps
        // whatever value the object already held.
        int index_id = cursor.getColumnIndex("id");
        if (index_id != -1) {
            users.id = cursor.getLong(index_id);
        }
        int index_phoneContactId = cursor.getColumnIndex("phoneContactId");
        if (index_phoneContactId != -1) {
            users.phoneContactId = cursor.getLong(index_phoneContactId);
        }
        int index_name = cursor.getColumnIndex("name");
        if (index_name != -1) {
            // SQL NULL text becomes a Java null; the numeric columns below are read without a null
            // check.
            if (cursor.isNull(index_name)) {
                users.name = null;
            } else {
                users.name = cursor.getString(index_name);
            }
        }
        int index_timeStamp = cursor.getColumnIndex("timeStamp");
        if (index_timeStamp != -1) {
            users.timeStamp = cursor.getLong(index_timeStamp);
        }
        int index_colorHex = cursor.getColumnIndex("colorHex");
        if (index_colorHex != -1) {
            if (cursor.isNull(index_colorHex)) {
                users.colorHex = null;
            } else {
                users.colorHex = cursor.getString(index_colorHex);
            }
        }
        int index_webPhotoUrl = cursor.getColumnIndex("webPhotoUrl");
        if (index_webPhotoUrl != -1) {
            if (cursor.isNull(index_webPhotoUrl)) {
                users.webPhotoUrl = null;
            } else {
                users.webPhotoUrl = cursor.getString(index_webPhotoUrl);
            }
        }
        int index_userPhotoPath = cursor.getColumnIndex("userPhotoPath");
        if (index_userPhotoPath != -1) {
            if (cursor.isNull(index_userPhotoPath)) {
                users.userPhotoPath = null;
            } else {
                users.userPhotoPath = cursor.getString(index_userPhotoPath);
            }
        }
        int index_favored = cursor.getColumnIndex("favored");
        if (index_favored != -1) {
            users.favored = cursor.getInt(index_favored);
        }
        int index_ziptType = cursor.getColumnIndex("ziptType");
        if (index_ziptType != -1) {
            users.ziptType = cursor.getInt(index_ziptType);
        }
        int index_chatId = cursor.getColumnIndex("chatId");
        if (index_chatId != -1) {
            users.chatId = cursor.getLong(index_chatId);
        }
        int index_userWebId = cursor.getColumnIndex("userWebId");
        if (index_userWebId != -1) {
            users.userWebId = cursor.getLong(index_userWebId);
        }
    }

    @Override
    public final void updateAutoIncrement(Users users, long id) {
        // Stores the id the database assigned after an insert; exists then reports the instance as
        // stored.
        users.id = id;
    }

    @Override
    public final long getAutoIncrementingId(Users users) {
        return users.id;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    @Override
    public final ConditionQueryBuilder<Users> getPrimaryModelWhere(Users users) {
        // The row is identified by id alone; none of the other columns take part.
        return new ConditionQueryBuilder<Users>(Users.class, Condition.column("id").is(users.id));
    }

    @Override
    public final ConditionQueryBuilder<Users> createPrimaryModelWhere() {
        // Same condition as getPrimaryModelWhere, with a ? placeholder instead of a concrete id.
        return new ConditionQueryBuilder<Users>(Users.class, Condition.column("id").is("?"));
    }

    @Override
    public final String getCreationQuery() {
        // favored, ziptType and chatId default to 0 for rows inserted without them, while
        // userWebId and the text columns have no default and are NULL. IF NOT EXISTS keeps the
        // statement from failing when the table is already present.
        return "CREATE TABLE IF NOT EXISTS `Users`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `phoneContactId` INTEGER, `name` TEXT, `timeStamp` INTEGER, `colorHex` TEXT, `webPhotoUrl` TEXT, `userPhotoPath` TEXT, `favored` INTEGER DEFAULT 0, `ziptType` INTEGER DEFAULT 0, `chatId` INTEGER DEFAULT 0, `userWebId` INTEGER);";
    }

    @Override
    public final Users newInstance() {
        return new Users();
    }
}
