/*
 * Lets DBFlow store chat Message objects in SQLite. It creates the table, binds fourteen fields to
 * an insert statement or to ContentValues, fills a Message from a cursor, and builds the
 * where-clause on the auto-increment id. Text fields branch on null. The numeric fields type,
 * created, status, lat and lon always bind a value, with 0 when unset. The fourteen bind positions
 * must follow the column order of getInsertStatementQuery, and the names must match Message$Table.
 * A message counts as stored once its id is above zero.
 */
package com.draronia.zipt.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * DBFlow adapter that maps Message to the Message table. The column names used here must match the
 * constants in Message$Table.
 */
public final class Message$Adapter extends ModelAdapter<Message> {

    @Override
    public final Class<Message> getModelClass() {
        return Message.class;
    }

    @Override
    public final String getTableName() {
        return "Message";
    }

    @Override
    protected final String getInsertStatementQuery() {
        // The column list has fourteen names and fourteen placeholders and leaves id for SQLite to
        // assign. Adding a field means adding a column here, a placeholder, a bind at the next
        // position and a cursor read.
        return "INSERT INTO `Message` (`MESSAGEID`, `USERID`, `ROOMID`, `TYPE`, `MESSAGE`, `CREATED`, `FILEID`, `THUMBID`, `LOCALID`, `LOCALFILEPATH`, `STATUS`, `LAT`, `LON`, `DATA`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }

    @Override
    public final void bindToStatement(SQLiteStatement statement, Message message) {
        // Position 1 is messageId. A null text field is bound as SQL NULL so nothing carries over
        // from a row bound earlier with the same statement.
        if (message.messageId != null) {
            statement.bindString(1, message.messageId);
        } else {
            statement.bindNull(1);
        }
        if (message.userId != null) {
            statement.bindString(2, message.userId);
        } else {
            statement.bindNull(2);
        }
        if (message.roomId != null) {
            statement.bindString(3, message.roomId);
        } else {
            statement.bindNull(3);
        }
        // type is a primitive int, so it is always bound, and an unset type is stored as 0.
        statement.bindLong(4, message.type);
        if (message.message != null) {
            statement.bindString(5, message.message);
        } else {
            statement.bindNull(5);
        }
        // created is always bound as a long, so a message built without a timestamp is stored with
        // 0 rather than NULL.
        statement.bindLong(6, message.created);
        if (message.fileId != null) {
            statement.bindString(7, message.fileId);
        } else {
            statement.bindNull(7);
        }
        if (message.thumbId != null) {
            statement.bindString(8, message.thumbId);
        } else {
            statement.bindNull(8);
        }
        // localId and localFilePath sit at positions 9 and 10 and follow the same null rule as the
        // server ids.
        if (message.localId != null) {
            statement.bindString(9, message.localId);
        } else {
            statement.bindNull(9);
        }
        if (message.localFilePath != null) {
            statement.bindString(10, message.localFilePath);
        } else {
            statement.bindNull(10);
        }
        // status is bound every time, so the DEFAULT 0 in the table definition applies only to
        // inserts that leave the column out.
        statement.bindLong(11, message.status);
        // lat and lon are always bound as doubles. A message without a location is stored as 0.0,
        // 0.0 rather than NULL, so "no location" cannot be told from the point at latitude 0,
        // longitude 0 by these columns alone.
        statement.bindDouble(12, message.lat);
        statement.bindDouble(13, message.lon);
        // data is the last position, 14. A mismatch between this count and the placeholder count
        // would fail at bind time.
        if (message.data != null) {
            statement.bindString(14, message.data);
        } else {
            statement.bindNull(14);
        }
    }

    @Override
    public final void bindToContentValues(ContentValues contentValues, Message message) {
        // Includes id, which bindToInsertValues leaves out, so these values identify the stored
        // row.
        contentValues.put("id", message.id);
        if (message.messageId != null) {
            contentValues.put("messageId", message.messageId);
        } else {
            contentValues.putNull("messageId");
        }
        if (message.userId != null) {
            contentValues.put("userId", message.userId);
        } else {
            contentValues.putNull("userId");
        }
        if (message.roomId != null) {
            contentValues.put("roomId", message.roomId);
        } else {
            contentValues.putNull("roomId");
        }
        // Primitive fields go in with put and never putNull, because they can't be null.
        contentValues.put("type", message.type);
        if (message.message != null) {
            contentValues.put("message", message.message);
        } else {
            contentValues.putNull("message");
        }
        contentValues.put("created", message.created);
        if (message.fileId != null) {
            contentValues.put("fileId", message.fileId);
        } else {
            contentValues.putNull("fileId");
        }
        if (message.thumbId != null) {
            contentValues.put("thumbId", message.thumbId);
        } else {
            contentValues.putNull("thumbId");
        }
        if (message.localId != null) {
            contentValues.put("localId", message.localId);
        } else {
            contentValues.putNull("localId");
        }
        if (message.localFilePath != null) {
            contentValues.put("localFilePath", message.localFilePath);
        } else {
            contentValues.putNull("localFilePath");
        }
        contentValues.put("status", message.status);
        // lat and lon are stored as REAL, so the cursor reads them back with getDouble at full
        // precision.
        contentValues.put("lat", message.lat);
        contentValues.put("lon", message.lon);
        if (message.data != null) {
            contentValues.put("data", message.data);
        } else {
            contentValues.putNull("data");
        }
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, Message message) {
        // The same thirteen columns as bindToContentValues but without id, so SQLite assigns the
        // key on insert.
        if (message.messageId != null) {
            contentValues.put("messageId", message.messageId);
        } else {
            contentValues.putNull("messageId");
        }
        if (message.userId != null) {
            contentValues.put("userId", message.userId);
        } else {
            contentValues.putNull("userId");
        }
        if (message.roomId != null) {
            contentValues.put("roomId", message.roomId);
        } else {
            contentValues.putNull("roomId");
        }
        contentValues.put("type", message.type);
        if (message.message != null) {
            contentValues.put("message", message.message);
        } else {
            contentValues.putNull("message");
        }
        contentValues.put("created", message.created);
        if (message.fileId != null) {
            contentValues.put("fileId", message.fileId);
        } else {
            contentValues.putNull("fileId");
        }
        if (message.thumbId != null) {
            contentValues.put("thumbId", message.thumbId);
        } else {
            contentValues.putNull("thumbId");
        }
        if (message.localId != null) {
            contentValues.put("localId", message.localId);
        } else {
            contentValues.putNull("localId");
        }
        if (message.localFilePath != null) {
            contentValues.put("localFilePath", message.localFilePath);
        } else {
            contentValues.putNull("localFilePath");
        }
        contentValues.put("status", message.status);
        contentValues.put("lat", message.lat);
        contentValues.put("lon", message.lon);
        if (message.data != null) {
            contentValues.put("data", message.data);
        } else {
            contentValues.putNull("data");
        }
    }

    @Override
    public final boolean exists(Message message) {
        // A freshly built Message has id 0 and is treated as not yet inserted. After
        // updateAutoIncrement sets a positive id, this returns true.
        return message.id > 0;
    }

    @Override
    public final void loadFromCursor(Cursor cursor, Message message) {
        int index_id = cursor.getColumnIndex("id");
        // An index of -1 means the cursor lacks the column, for example in a query that selects
        // only some fields, and the field keeps its current value.
        if (index_id != -1) {
            message.id = cursor.getLong(index_id);
        }
        int index_messageId = cursor.getColumnIndex("messageId");
        if (index_messageId != -1) {
            // A NULL cell sets the field to null outright. A Message object reused across rows
            // therefore does not keep a previous row's messageId.
            if (cursor.isNull(index_messageId)) {
                message.messageId = null;
            } else {
                message.messageId = cursor.getString(index_messageId);
            }
        }
        int index_userId = cursor.getColumnIndex("userId");
        if (index_userId != -1) {
            if (cursor.isNull(index_userId)) {
                message.userId = null;
            } else {
                message.userId = cursor.getString(index_userId);
            }
        }
        int index_roomId = cursor.getColumnIndex("roomId");
        if (index_roomId != -1) {
            if (cursor.isNull(index_roomId)) {
                message.roomId = null;
            } else {
                message.roomId = cursor.getString(index_roomId);
            }
        }
        int index_type = cursor.getColumnIndex("type");
        if (index_type != -1) {
            // getInt on a NULL cell gives 0, so numeric fields need no separate null branch.
            message.type = cursor.getInt(index_type);
        }
        int index_message = cursor.getColumnIndex("message");
        if (index_message != -1) {
            if (cursor.isNull(index_message)) {
                message.message = null;
            } else {
                message.message = cursor.getString(index_message);
            }
        }
        int index_created = cursor.getColumnIndex("created");
        if (index_created != -1) {
            // created is read as a long, the same width it was bound with.
            message.created = cursor.getLong(index_created);
        }
        int index_fileId = cursor.getColumnIndex("fileId");
        if (index_fileId != -1) {
            if (cursor.isNull(index_fileId)) {
                message.fileId = null;
            } else {
                message.fileId = cursor.getString(index_fileId);
            }
        }
        int index_thumbId = cursor.getColumnIndex("thumbId");
        if (index_thumbId != -1) {
            if (cursor.isNull(index_thumbId)) {
                message.thumbId = null;
            } else {
                message.thumbId = cursor.getString(index_thumbId);
            }
        }
        int index_localId = cursor.getColumnIndex("localId");
        if (index_localId != -1) {
            if (cursor.isNull(index_localId)) {
                message.localId = null;
            } else {
                message.localId = cursor.getString(index_localId);
            }
        }
        int index_localFilePath = cursor.getColumnIndex("localFilePath");
        if (index_localFilePath != -1) {
            if (cursor.isNull(index_localFilePath)) {
                message.localFilePath = null;
            } else {
                message.localFilePath = cursor.getString(index_localFilePath);
            }
        }
        int index_status = cursor.getColumnIndex("status");
        if (index_status != -1) {
            // status comes back as an int. A row inserted without it holds the column default, 0.
            message.status = cursor.getInt(index_status);
        }
        int index_lat = cursor.getColumnIndex("lat");
        if (index_lat != -1) {
            message.lat = cursor.getDouble(index_lat);
        }
        int index_lon = cursor.getColumnIndex("lon");
        if (index_lon != -1) {
            message.lon = cursor.getDouble(index_lon);
        }
        int index_data = cursor.getColumnIndex("data");
        if (index_data != -1) {
            // data is the last column read. Its null handling matches the other text fields so
            // that the write side and the read side agree.
            if (cursor.isNull(index_data)) {
                message.data = null;
            } else {
                message.data = cursor.getString(index_data);
            }
        }
    }

    @Override
    public final void updateAutoIncrement(Message message, long id) {
        // Receives the row id SQLite generated on insert. This is what makes exists return true
        // and getPrimaryModelWhere address the new row.
        message.id = id;
    }

    @Override
    public final long getAutoIncrementingId(Message message) {
        return message.id;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    @Override
    public final ConditionQueryBuilder<Message> getPrimaryModelWhere(Message message) {
        // Rows are found by the local id, not by messageId, so two rows may share a messageId.
        return new ConditionQueryBuilder<Message>(Message.class, Condition.column("id").is(message.id));
    }

    @Override
    public final ConditionQueryBuilder<Message> createPrimaryModelWhere() {
        // The id condition with a "?" placeholder in place of a concrete id.
        return new ConditionQueryBuilder<Message>(Message.class, Condition.column("id").is("?"));
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS lets the statement run again without failing. AUTOINCREMENT keeps ids of
        // deleted messages from being reused. Only status has a default, 0, and the other columns
        // default to NULL.
        return "CREATE TABLE IF NOT EXISTS `Message`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `messageId` TEXT, `userId` TEXT, `roomId` TEXT, `type` INTEGER, `message` TEXT, `created` INTEGER, `fileId` TEXT, `thumbId` TEXT, `localId` TEXT, `localFilePath` TEXT, `status` INTEGER DEFAULT 0, `lat` REAL, `lon` REAL, `data` TEXT);";
    }

    @Override
    public final Message newInstance() {
        // DBFlow gets an empty Message here before loadFromCursor fills its fields, which needs
        // the no-argument constructor.
        return new Message();
    }
}
