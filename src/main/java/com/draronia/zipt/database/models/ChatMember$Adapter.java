/*
 * Lets DBFlow store ChatMember rows in SQLite. It creates the table, binds the five text fields to
 * an insert statement or to ContentValues, reads them back from a cursor, and builds the
 * where-clause on the auto-increment id. Every text field may be null, so each bind and read
 * branches on null. The bind positions 1 to 5 follow the column order of getInsertStatementQuery.
 * A member is treated as stored once its id is above zero, and updateAutoIncrement sets that id
 * after an insert.
 */
package com.draronia.zipt.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * DBFlow adapter that maps ChatMember to the ChatMember table. The column names used here must match the
 * constants in ChatMember$Table.
 */
public final class ChatMember$Adapter extends ModelAdapter<ChatMember> {

    @Override
    public final Class<ChatMember> getModelClass() {
        return ChatMember.class;
    }

    @Override
    public final String getTableName() {
        return "ChatMember";
    }

    @Override
    protected final String getInsertStatementQuery() {
        // The column list leaves id out so SQLite generates it. The upper-case names match the
        // lower-case columns because SQLite compares column names without case.
        return "INSERT INTO `ChatMember` (`ROOMID`, `PHONENUMBERID`, `NAME`, `AVATAR`, `USERID`) VALUES (?, ?, ?, ?, ?)";
    }

    @Override
    public final void bindToStatement(SQLiteStatement statement, ChatMember chatMember) {
        // The positions must track the column list above. Position 1 is roomId, 2 phoneNumberId, 3
        // name, 4 avatar, 5 userId; swapping two binds would store, say, the name in the avatar
        // column without any error.
        if (chatMember.roomId != null) {
            statement.bindString(1, chatMember.roomId);
        } else {
            statement.bindNull(1);
        }
        // A null field is bound as SQL NULL instead of being skipped, so the statement never keeps
        // a value from an earlier row.
        if (chatMember.phoneNumberId != null) {
            statement.bindString(2, chatMember.phoneNumberId);
        } else {
            statement.bindNull(2);
        }
        if (chatMember.name != null) {
            statement.bindString(3, chatMember.name);
        } else {
            statement.bindNull(3);
        }
        if (chatMember.avatar != null) {
            statement.bindString(4, chatMember.avatar);
        } else {
            statement.bindNull(4);
        }
        if (chatMember.userId != null) {
            statement.bindString(5, chatMember.userId);
        } else {
            statement.bindNull(5);
        }
    }

    @Override
    public final void bindToContentValues(ContentValues contentValues, ChatMember chatMember) {
        // Adds id on top of the insert values, so these ContentValues identify an existing row.
        contentValues.put("id", chatMember.id);
        if (chatMember.roomId != null) {
            contentValues.put("roomId", chatMember.roomId);
        } else {
            contentValues.putNull("roomId");
        }
        if (chatMember.phoneNumberId != null) {
            contentValues.put("phoneNumberId", chatMember.phoneNumberId);
        } else {
            contentValues.putNull("phoneNumberId");
        }
        if (chatMember.name != null) {
            contentValues.put("name", chatMember.name);
        } else {
            contentValues.putNull("name");
        }
        if (chatMember.avatar != null) {
            contentValues.put("avatar", chatMember.avatar);
        } else {
            contentValues.putNull("avatar");
        }
        if (chatMember.userId != null) {
            contentValues.put("userId", chatMember.userId);
        } else {
            contentValues.putNull("userId");
        }
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, ChatMember chatMember) {
        // Same five fields as bindToContentValues but without id, so the database picks the key on
        // insert.
        if (chatMember.roomId != null) {
            contentValues.put("roomId", chatMember.roomId);
        } else {
            contentValues.putNull("roomId");
        }
        if (chatMember.phoneNumberId != null) {
            contentValues.put("phoneNumberId", chatMember.phoneNumberId);
        } else {
            contentValues.putNull("phoneNumberId");
        }
        if (chatMember.name != null) {
            contentValues.put("name", chatMember.name);
        } else {
            contentValues.putNull("name");
        }
        if (chatMember.avatar != null) {
            contentValues.put("avatar", chatMember.avatar);
        } else {
            contentValues.putNull("avatar");
        }
        if (chatMember.userId != null) {
            contentValues.put("userId", chatMember.userId);
        } else {
            contentValues.putNull("userId");
        }
    }

    @Override
    public final boolean exists(ChatMember chatMember) {
        // A new ChatMember has id 0 and counts as absent until an insert assigns it a positive row
        // id.
        return chatMember.id > 0;
    }

    @Override
    public final void loadFromCursor(Cursor cursor, ChatMember chatMember) {
        int index_id = cursor.getColumnIndex("id");
        // An index of -1 means the cursor lacks this column, and the field is left unchanged
        // rather than reset.
        if (index_id != -1) {
            chatMember.id = cursor.getLong(index_id);
        }
        int index_roomId = cursor.getColumnIndex("roomId");
        if (index_roomId != -1) {
            // NULL in the row becomes null in the object. Reading a reused object therefore clears
            // values from a previous row.
            if (cursor.isNull(index_roomId)) {
                chatMember.roomId = null;
            } else {
                chatMember.roomId = cursor.getString(index_roomId);
            }
        }
        int index_phoneNumberId = cursor.getColumnIndex("phoneNumberId");
        if (index_phoneNumberId != -1) {
            if (cursor.isNull(index_phoneNumberId)) {
                chatMember.phoneNumberId = null;
            } else {
                chatMember.phoneNumberId = cursor.getString(index_phoneNumberId);
            }
        }
        int index_name = cursor.getColumnIndex("name");
        if (index_name != -1) {
            if (cursor.isNull(index_name)) {
                chatMember.name = null;
            } else {
                chatMember.name = cursor.getString(index_name);
            }
        }
        int index_avatar = cursor.getColumnIndex("avatar");
        if (index_avatar != -1) {
            if (cursor.isNull(index_avatar)) {
                chatMember.avatar = null;
            } else {
                chatMember.avatar = cursor.getString(index_avatar);
            }
        }
        int index_userId = cursor.getColumnIndex("userId");
        if (index_userId != -1) {
            if (cursor.isNull(index_userId)) {
                chatMember.userId = null;
            } else {
                chatMember.userId = cursor.getString(index_userId);
            }
        }
    }

    @Override
    public final void updateAutoIncrement(ChatMember chatMember, long id) {
        // DBFlow passes the row id that SQLite generated on insert, and getAutoIncrementingId
        // hands it back for later updates and deletes.
        chatMember.id = id;
    }

    @Override
    public final long getAutoIncrementingId(ChatMember chatMember) {
        return chatMember.id;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    @Override
    public final ConditionQueryBuilder<ChatMember> getPrimaryModelWhere(ChatMember chatMember) {
        // Rows are addressed only by id, so two members with the same roomId and userId are still
        // separate rows.
        return new ConditionQueryBuilder<ChatMember>(ChatMember.class, Condition.column("id").is(chatMember.id));
    }

    @Override
    public final ConditionQueryBuilder<ChatMember> createPrimaryModelWhere() {
        // The id condition with a "?" placeholder instead of a concrete value.
        return new ConditionQueryBuilder<ChatMember>(ChatMember.class, Condition.column("id").is("?"));
    }

    @Override
    public final String getCreationQuery() {
        // Apart from id, no column has a unique constraint, so saving the same membership as two
        // new objects creates two rows. IF NOT EXISTS lets the statement run again without
        // failing.
        return "CREATE TABLE IF NOT EXISTS `ChatMember`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `roomId` TEXT, `phoneNumberId` TEXT, `name` TEXT, `avatar` TEXT, `userId` TEXT);";
    }

    @Override
    public final ChatMember newInstance() {
        // DBFlow calls this to get an empty object before loadFromCursor fills it, which needs the
        // no-argument constructor.
        return new ChatMember();
    }
}
