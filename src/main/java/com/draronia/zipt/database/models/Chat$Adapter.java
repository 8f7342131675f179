/*
 * Maps Chat objects to and from rows of the SQLite table Chat for the DBFlow library. Writes go
 * through one of two routes. The first is the 14-placeholder insert query, filled by
 * bindToStatement. The second is ContentValues, built by bindToContentValues (with id) or
 * bindToInsertValues (without id). Reads go through loadFromCursor into an instance from
 * newInstance. The id column is the autoincrement key: after an insert, the new rowid is stored
 * with updateAutoIncrement, and exists, getPrimaryModelWhere and getAutoIncrementingId all depend
 * on it. Column names and order here must stay in step with Chat$Table and the creation query.
 */
package com.draronia.zipt.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Reads and writes the package-private fields of Chat directly, so it has to stay in the same
 * package as Chat.
 */
public final class Chat$Adapter extends ModelAdapter<Chat> {

    @Override
    public final Class<Chat> getModelClass() {
        return Chat.class;
    }

    @Override
    public final String getTableName() {
        return Chat$Table.TABLE_NAME;
    }

    @Override
    protected final String getInsertStatementQuery() {
        // Lists every column except id, so SQLite assigns id through AUTOINCREMENT. The 14
        // placeholders are numbered 1 to 14 in this column order, and bindToStatement must bind in
        // exactly this order.
        return "INSERT INTO `Chat` (`ROOMID`, `OWNER`, `NAME`, `IMAGE`, `THUMB`, `TYPE`, `LASTMESSAGETEXT`, `LOCALIMAGEPATH`, `LASTMESSAGETYPE`, `MODIFIED`, `UNREADCOUNT`, `REMOVEDMEFROMCHAT`, `DELETEDAT`, `ADDAT`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }

    @Override
    public final void bindToStatement(SQLiteStatement statement, Chat model) {
        if (model.roomId != null) {
            statement.bindString(1, model.roomId);
        } else {
            statement.bindNull(1);
        }
        if (model.owner != null) {
            statement.bindString(2, model.owner);
        } else {
            statement.bindNull(2);
        }
        if (model.name != null) {
            statement.bindString(3, model.name);
        } else {
            statement.bindNull(3);
        }
        if (model.image != null) {
            statement.bindString(4, model.image);
        } else {
            statement.bindNull(4);
        }
        if (model.thumb != null) {
            statement.bindString(5, model.thumb);
        } else {
            statement.bindNull(5);
        }
        // Position 6 is TYPE, between THUMB at 5 and LASTMESSAGETEXT at 7. Moving a column in the
        // insert query means renumbering every bind after it.
        statement.bindLong(6, model.type);
        if (model.lastMessageText != null) {
            statement.bindString(7, model.lastMessageText);
        } else {
            statement.bindNull(7);
        }
        if (model.localImagePath != null) {
            statement.bindString(8, model.localImagePath);
        } else {
            statement.bindNull(8);
        }
        statement.bindLong(9, model.lastMessageType);
        statement.bindLong(10, model.modified);
        statement.bindLong(11, model.unreadCount);
        statement.bindLong(12, model.removedMeFromChat);
        statement.bindLong(13, model.deletedAt);
        statement.bindLong(14, model.addAt);
    }

    @Override
    public final void bindToContentValues(ContentValues values, Chat model) {
        values.put(Chat$Table.ID, Long.valueOf(model.id));
        if (model.roomId != null) {
            values.put(Chat$Table.ROOMID, model.roomId);
        } else {
            values.putNull(Chat$Table.ROOMID);
        }
        if (model.owner != null) {
            values.put(Chat$Table.OWNER, model.owner);
        } else {
            values.putNull(Chat$Table.OWNER);
        }
        if (model.name != null) {
            values.put(Chat$Table.NAME, model.name);
        } else {
            values.putNull(Chat$Table.NAME);
        }
        if (model.image != null) {
            values.put(Chat$Table.IMAGE, model.image);
        } else {
            values.putNull(Chat$Table.IMAGE);
        }
        if (model.thumb != null) {
            values.put(Chat$Table.THUMB, model.thumb);
        } else {
            values.putNull(Chat$Table.THUMB);
        }
        values.put(Chat$Table.TYPE, Integer.valueOf(model.type));
        if (model.lastMessageText != null) {
            values.put(Chat$Table.LASTMESSAGETEXT, model.lastMessageText);
        } else {
            values.putNull(Chat$Table.LASTMESSAGETEXT);
        }
        if (model.localImagePath != null) {
            values.put(Chat$Table.LOCALIMAGEPATH, model.localImagePath);
        } else {
            values.putNull(Chat$Table.LOCALIMAGEPATH);
        }
        values.put(Chat$Table.LASTMESSAGETYPE, Integer.valueOf(model.lastMessageType));
        values.put(Chat$Table.MODIFIED, Long.valueOf(model.modified));
        values.put(Chat$Table.UNREADCOUNT, Integer.valueOf(model.unreadCount));
        values.put(Chat$Table.REMOVEDMEFROMCHAT, Integer.valueOf(model.removedMeFromChat));
        values.put(Chat$Table.DELETEDAT, Long.valueOf(model.deletedAt));
        values.put(Chat$Table.ADDAT, Long.valueOf(model.addAt));
    }

    @Override
    public final void bindToInsertValues(ContentValues values, Chat model) {
        if (model.roomId != null) {
            values.put(Chat$Table.ROOMID, model.roomId);
        } else {
            values.putNull(Chat$Table.ROOMID);
        }
        if (model.owner != null) {
            values.put(Chat$Table.OWNER, model.owner);
        } else {
            values.putNull(Chat$Table.OWNER);
        }
        if (model.name != null) {
            values.put(Chat$Table.NAME, model.name);
        } else {
            values.putNull(Chat$Table.NAME);
        }
        if (model.image != null) {
            values.put(Chat$Table.IMAGE, model.image);
        } else {
            values.putNull(Chat$Table.IMAGE);
        }
        if (model.thumb != null) {
            values.put(Chat$Table.THUMB, model.thumb);
        } else {
            values.putNull(Chat$Table.THUMB);
        }
        values.put(Chat$Table.TYPE, Integer.valueOf(model.type));
        if (model.lastMessageText != null) {
            values.put(Chat$Table.LASTMESSAGETEXT, model.lastMessageText);
        } else {
            values.putNull(Chat$Table.LASTMESSAGETEXT);
        }
        if (model.localImagePath != null) {
            values.put(Chat$Table.LOCALIMAGEPATH, model.localImagePath);
        } else {
            values.putNull(Chat$Table.LOCALIMAGEPATH);
        }
        values.put(Chat$Table.LASTMESSAGETYPE, Integer.valueOf(model.lastMessageType));
        values.put(Chat$Table.MODIFIED, Long.valueOf(model.modified));
        values.put(Chat$Table.UNREADCOUNT, Integer.valueOf(model.unreadCount));
        values.put(Chat$Table.REMOVEDMEFROMCHAT, Integer.valueOf(model.removedMeFromChat));
        values.put(Chat$Table.DELETEDAT, Long.valueOf(model.deletedAt));
        values.put(Chat$Table.ADDAT, Long.valueOf(model.addAt));
    }

    @Override
    public final boolean exists(Chat model) {
        return model.id > 0;
    }

    @Override
    public final void loadFromCursor(Cursor cursor, Chat model) {
        // The literal "id" equals Chat$Table.ID, just as the literals "name" and "image" below
        // equal NAME and IMAGE.
        int index_id = cursor.getColumnIndex("id");
        if (index_id != -1) {
            model.id = cursor.getLong(index_id);
        }
        int index_roomId = cursor.getColumnIndex(Chat$Table.ROOMID);
        if (index_roomId != -1) {
            if (cursor.isNull(index_roomId)) {
                model.roomId = null;
            } else {
                model.roomId = cursor.getString(index_roomId);
            }
        }
        int index_owner = cursor.getColumnIndex(Chat$Table.OWNER);
        if (index_owner != -1) {
            if (cursor.isNull(index_owner)) {
                model.owner = null;
            } else {
                model.owner = cursor.getString(index_owner);
            }
        }
        int index_name = cursor.getColumnIndex("name");
        if (index_name != -1) {
            if (cursor.isNull(index_name)) {
                model.name = null;
            } else {
                model.name = cursor.getString(index_name);
            }
        }
        int index_image = cursor.getColumnIndex("image");
        if (index_image != -1) {
            if (cursor.isNull(index_image)) {
                model.image = null;
            } else {
                model.image = cursor.getString(index_image);
            }
        }
        int index_thumb = cursor.getColumnIndex(Chat$Table.THUMB);
        if (index_thumb != -1) {
            if (cursor.isNull(index_thumb)) {
                model.thumb = null;
            } else {
                model.thumb = cursor.getString(index_thumb);
            }
        }
        int index_type = cursor.getColumnIndex(Chat$Table.TYPE);
        if (index_type != -1) {
            model.type = cursor.getInt(index_type);
        }
        int index_lastMessageText = cursor.getColumnIndex(Chat$Table.LASTMESSAGETEXT);
        if (index_lastMessageText != -1) {
            if (cursor.isNull(index_lastMessageText)) {
                model.lastMessageText = null;
            } else {
                model.lastMessageText = cursor.getString(index_lastMessageText);
            }
        }
        int index_localImagePath = cursor.getColumnIndex(Chat$Table.LOCALIMAGEPATH);
        if (index_localImagePath != -1) {
            if (cursor.isNull(index_localImagePath)) {
                model.localImagePath = null;
            } else {
                model.localImagePath = cursor.getString(index_localImagePath);
            }
        }
        int index_lastMessageType = cursor.getColumnIndex(Chat$Table.LASTMESSAGETYPE);
        if (index_lastMessageType != -1) {
            model.lastMessageType = cursor.getInt(index_lastMessageType);
        }
        int index_modified = cursor.getColumnIndex(Chat$Table.MODIFIED);
        if (index_modified != -1) {
            model.modified = cursor.getLong(index_modified);
        }
        int index_unreadCount = cursor.getColumnIndex(Chat$Table.UNREADCOUNT);
        if (index_unreadCount != -1) {
            model.unreadCount = cursor.getInt(index_unreadCount);
        }
        int index_removedMeFromChat = cursor.getColumnIndex(Chat$Table.REMOVEDMEFROMCHAT);
        if (index_removedMeFromChat != -1) {
            model.removedMeFromChat = cursor.getInt(index_removedMeFromChat);
        }
        int index_deletedAt = cursor.getColumnIndex(Chat$Table.DELETEDAT);
        if (index_deletedAt != -1) {
            model.deletedAt = cursor.getLong(index_deletedAt);
        }
        int index_addAt = cursor.getColumnIndex(Chat$Table.ADDAT);
        if (index_addAt != -1) {
            model.addAt = cursor.getLong(index_addAt);
        }
    }

    @Override
    public final void updateAutoIncrement(Chat model, long id) {
        model.id = id;
    }

    @Override
    public final long getAutoIncrementingId(Chat model) {
        return model.id;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return Chat$Table.ID;
    }

    @Override
    public final ConditionQueryBuilder<Chat> getPrimaryModelWhere(Chat model) {
        return new ConditionQueryBuilder<>(Chat.class, Condition.column(Chat$Table.ID).is(model.id));
    }

    @Override
    public final ConditionQueryBuilder<Chat> createPrimaryModelWhere() {
        return new ConditionQueryBuilder<>(Chat.class, Condition.column(Chat$Table.ID).is("?"));
    }

    @Override
    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `Chat`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `roomId` TEXT UNIQUE ON CONFLICT FAIL, `owner` TEXT, `name` TEXT, `image` TEXT, `thumb` TEXT, `type` INTEGER, `lastMessageText` TEXT, `localImagePath` TEXT, `lastMessageType` INTEGER, `modified` INTEGER, `unreadCount` INTEGER, `removedMeFromChat` INTEGER DEFAULT 0, `deletedAt` INTEGER DEFAULT 0, `addAt` INTEGER DEFAULT 0);";
    }

    @Override
    public final Chat newInstance() {
        return new Chat();
    }
}
