/*
 * Maps Chat rows to and from ModelContainer objects, which hold column values in a map keyed by
 * column name instead of in Chat fields. Values are read with getValue and cast to String, Integer
 * or Long. A container must therefore hold each column under its Chat$Table name with exactly the
 * boxed type listed in columnMap, which is how loadFromCursor and updateAutoIncrement store them.
 * Any column may be missing or null, which binds or writes NULL. toModel turns a container into a
 * Chat by copying only the values that are present. Insert order and id handling follow the same
 * rules as Chat$Adapter.
 */
package com.draronia.zipt.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.container.ModelContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Chat$Adapter, every column here can be absent, including the int and long ones, because
 * values come from the container's map rather than from primitive fields.
 */
public final class Chat$Container extends ModelContainerAdapter<Chat> {
    /**
     * Maps the column name to its Java type for all 15 columns. It is filled once in the
     * constructor and only read afterwards.
     */
    private final Map<String, Class<?>> columnMap;

    public Chat$Container() {
        // Primitive class objects such as long.class and int.class describe each column's type,
        // while the container itself holds the boxed Long and Integer values.
        Map<String, Class<?>> map = new HashMap<>();
        map.put(Chat$Table.ID, long.class);
        map.put(Chat$Table.ROOMID, String.class);
        map.put(Chat$Table.OWNER, String.class);
        // The literals "name" and "image" equal Chat$Table.NAME and Chat$Table.IMAGE, so a lookup
        // by either form hits the same entry.
        map.put("name", String.class);
        map.put("image", String.class);
        map.put(Chat$Table.THUMB, String.class);
        map.put(Chat$Table.TYPE, int.class);
        map.put(Chat$Table.LASTMESSAGETEXT, String.class);
        map.put(Chat$Table.LOCALIMAGEPATH, String.class);
        map.put(Chat$Table.LASTMESSAGETYPE, int.class);
        map.put(Chat$Table.MODIFIED, long.class);
        map.put(Chat$Table.UNREADCOUNT, int.class);
        map.put(Chat$Table.REMOVEDMEFROMCHAT, int.class);
        map.put(Chat$Table.DELETEDAT, long.class);
        map.put(Chat$Table.ADDAT, long.class);
        this.columnMap = map;
    }

    /**
     * Returns null for a name not in the map, for example the table name "Chat" or a misspelled
     * column.
     */
    public final Class<?> getClassForColumn(String columnName) {
        return this.columnMap.get(columnName);
    }

    @Override
    public final Class<Chat> getModelClass() {
        return Chat.class;
    }

    @Override
    public final String getTableName() {
        return Chat$Table.TABLE_NAME;
    }

    @Override
    public final void bindToStatement(SQLiteStatement statement, ModelContainer<Chat, ?> container) {
        String str_roomId = (String) container.getValue(Chat$Table.ROOMID);
        if (str_roomId != null) {
            statement.bindString(1, str_roomId);
        } else {
            statement.bindNull(1);
        }
        String str_owner = (String) container.getValue(Chat$Table.OWNER);
        if (str_owner != null) {
            statement.bindString(2, str_owner);
        } else {
            statement.bindNull(2);
        }
        String str_name = (String) container.getValue("name");
        if (str_name != null) {
            statement.bindString(3, str_name);
        } else {
            statement.bindNull(3);
        }
        String str_image = (String) container.getValue("image");
        if (str_image != null) {
            statement.bindString(4, str_image);
        } else {
            statement.bindNull(4);
        }
        String str_thumb = (String) container.getValue(Chat$Table.THUMB);
        if (str_thumb != null) {
            statement.bindString(5, str_thumb);
        } else {
            statement.bindNull(5);
        }
        // Cast to Integer rather than Long, because TYPE is int.class in columnMap and
        // loadFromCursor stores it with Integer.valueOf.
        Integer i_type = (Integer) container.getValue(Chat$Table.TYPE);
        if (i_type != null) {
            // intValue is widened to long for bindLong, so the full int range is kept.
            statement.bindLong(6, i_type.intValue());
        } else {
            statement.bindNull(6);
        }
        String str_lastMessageText = (String) container.getValue(Chat$Table.LASTMESSAGETEXT);
        if (str_lastMessageText != null) {
            statement.bindString(7, str_lastMessageText);
        } else {
            statement.bindNull(7);
        }
        String str_localImagePath = (String) container.getValue(Chat$Table.LOCALIMAGEPATH);
        if (str_localImagePath != null) {
            statement.bindString(8, str_localImagePath);
        } else {
            statement.bindNull(8);
        }
        Integer i_lastMessageType = (Integer) container.getValue(Chat$Table.LASTMESSAGETYPE);
        if (i_lastMessageType != null) {
            statement.bindLong(9, i_lastMessageType.intValue());
        } else {
            statement.bindNull(9);
        }
        // MODIFIED is a long column, so the entry must be a Long. An Integer stored here would
        // make this cast throw.
        Long l_modified = (Long) container.getValue(Chat$Table.MODIFIED);
        if (l_modified != null) {
            statement.bindLong(10, l_modified.longValue());
        } else {
            statement.bindNull(10);
        }
        Integer i_unreadCount = (Integer) container.getValue(Chat$Table.UNREADCOUNT);
        if (i_unreadCount != null) {
            statement.bindLong(11, i_unreadCount.intValue());
        } else {
            statement.bindNull(11);
        }
        Integer i_removedMeFromChat = (Integer) container.getValue(Chat$Table.REMOVEDMEFROMCHAT);
        if (i_removedMeFromChat != null) {
            statement.bindLong(12, i_removedMeFromChat.intValue());
        } else {
            statement.bindNull(12);
        }
        Long l_deletedAt = (Long) container.getValue(Chat$Table.DELETEDAT);
        if (l_deletedAt != null) {
            statement.bindLong(13, l_deletedAt.longValue());
        } else {
            statement.bindNull(13);
        }
        Long l_addAt = (Long) container.getValue(Chat$Table.ADDAT);
        if (l_addAt != null) {
            statement.bindLong(14, l_addAt.longValue());
        } else {
            statement.bindNull(14);
        }
    }

    @Override
    public final void bindToContentValues(ContentValues values, ModelContainer<Chat, ?> container) {
        Long l_id = (Long) container.getValue(Chat$Table.ID);
        if (l_id != null) {
            values.put(Chat$Table.ID, l_id);
        } else {
            values.putNull(Chat$Table.ID);
        }
        String str_roomId = (String) container.getValue(Chat$Table.ROOMID);
        if (str_roomId != null) {
            values.put(Chat$Table.ROOMID, str_roomId);
        } else {
            values.putNull(Chat$Table.ROOMID);
        }
        String str_owner = (String) container.getValue(Chat$Table.OWNER);
        if (str_owner != null) {
            values.put(Chat$Table.OWNER, str_owner);
        } else {
            values.putNull(Chat$Table.OWNER);
        }
        String str_name = (String) container.getValue("name");
        if (str_name != null) {
            values.put("name", str_name);
        } else {
            values.putNull("name");
        }
        String str_image = (String) container.getValue("image");
        if (str_image != null) {
            values.put("image", str_image);
        } else {
            values.putNull("image");
        }
        String str_thumb = (String) container.getValue(Chat$Table.THUMB);
        if (str_thumb != null) {
            values.put(Chat$Table.THUMB, str_thumb);
        } else {
            values.putNull(Chat$Table.THUMB);
        }
        Integer i_type = (Integer) container.getValue(Chat$Table.TYPE);
        if (i_type != null) {
            // ContentValues.put has typed overloads, so the Integer and Long objects keep their
            // own types in the values.
            values.put(Chat$Table.TYPE, i_type);
        } else {
            values.putNull(Chat$Table.TYPE);
        }
        String str_lastMessageText = (String) container.getValue(Chat$Table.LASTMESSAGETEXT);
        if (str_lastMessageText != null) {
            values.put(Chat$Table.LASTMESSAGETEXT, str_lastMessageText);
        } else {
            values.putNull(Chat$Table.LASTMESSAGETEXT);
        }
        String str_localImagePath = (String) container.getValue(Chat$Table.LOCALIMAGEPATH);
        if (str_localImagePath != null) {
            values.put(Chat$Table.LOCALIMAGEPATH, str_localImagePath);
        } else {
            values.putNull(Chat$Table.LOCALIMAGEPATH);
        }
        Integer i_lastMessageType = (Integer) container.getValue(Chat$Table.LASTMESSAGETYPE);
        if (i_lastMessageType != null) {
            values.put(Chat$Table.LASTMESSAGETYPE, i_lastMessageType);
        } else {
            values.putNull(Chat$Table.LASTMESSAGETYPE);
        }
        Long l_modified = (Long) container.getValue(Chat$Table.MODIFIED);
        if (l_modified != null) {
            values.put(Chat$Table.MODIFIED, l_modified);
        } else {
            values.putNull(Chat$Table.MODIFIED);
        }
        Integer i_unreadCount = (Integer) container.getValue(Chat$Table.UNREADCOUNT);
        if (i_unreadCount != null) {
            values.put(Chat$Table.UNREADCOUNT, i_unreadCount);
        } else {
            values.putNull(Chat$Table.UNREADCOUNT);
        }
        Integer i_removedMeFromChat = (Integer) container.getValue(Chat$Table.REMOVEDMEFROMCHAT);
        if (i_removedMeFromChat != null) {
            values.put(Chat$Table.REMOVEDMEFROMCHAT, i_removedMeFromChat);
        } else {
            values.putNull(Chat$Table.REMOVEDMEFROMCHAT);
        }
        Long l_deletedAt = (Long) container.getValue(Chat$Table.DELETEDAT);
        if (l_deletedAt != null) {
            values.put(Chat$Table.DELETEDAT, l_deletedAt);
        } else {
            values.putNull(Chat$Table.DELETEDAT);
        }
        Long l_addAt = (Long) container.getValue(Chat$Table.ADDAT);
        if (l_addAt != null) {
            values.put(Chat$Table.ADDAT, l_addAt);
        } else {
            values.putNull(Chat$Table.ADDAT);
        }
    }

    @Override
    public final void bindToInsertValues(ContentValues values, ModelContainer<Chat, ?> container) {
        String str_roomId = (String) container.getValue(Chat$Table.ROOMID);
        if (str_roomId != null) {
            values.put(Chat$Table.ROOMID, str_roomId);
        } else {
            values.putNull(Chat$Table.ROOMID);
        }
        String str_owner = (String) container.getValue(Chat$Table.OWNER);
        if (str_owner != null) {
            values.put(Chat$Table.OWNER, str_owner);
        } else {
            values.putNull(Chat$Table.OWNER);
        }
        String str_name = (String) container.getValue("name");
        if (str_name != null) {
            values.put("name", str_name);
        } else {
            values.putNull("name");
        }
        String str_image = (String) container.getValue("image");
        if (str_image != null) {
            values.put("image", str_image);
        } else {
            values.putNull("image");
        }
        String str_thumb = (String) container.getValue(Chat$Table.THUMB);
        if (str_thumb != null) {
            values.put(Chat$Table.THUMB, str_thumb);
        } else {
            values.putNull(Chat$Table.THUMB);
        }
        Integer i_type = (Integer) container.getValue(Chat$Table.TYPE);
        if (i_type != null) {
            values.put(Chat$Table.TYPE, i_type);
        } else {
            values.putNull(Chat$Table.TYPE);
        }
        String str_lastMessageText = (String) container.getValue(Chat$Table.LASTMESSAGETEXT);
        if (str_lastMessageText != null) {
            values.put(Chat$Table.LASTMESSAGETEXT, str_lastMessageText);
        } else {
            values.putNull(Chat$Table.LASTMESSAGETEXT);
        }
        String str_localImagePath = (String) container.getValue(Chat$Table.LOCALIMAGEPATH);
        if (str_localImagePath != null) {
            values.put(Chat$Table.LOCALIMAGEPATH, str_localImagePath);
        } else {
            values.putNull(Chat$Table.LOCALIMAGEPATH);
        }
        Integer i_lastMessageType = (Integer) container.getValue(Chat$Table.LASTMESSAGETYPE);
        if (i_lastMessageType != null) {
            values.put(Chat$Table.LASTMESSAGETYPE, i_lastMessageType);
        } else {
            values.putNull(Chat$Table.LASTMESSAGETYPE);
        }
        Long l_modified = (Long) container.getValue(Chat$Table.MODIFIED);
        if (l_modified != null) {
            values.put(Chat$Table.MODIFIED, l_modified);
        } else {
            values.putNull(Chat$Table.MODIFIED);
        }
        Integer i_unreadCount = (Integer) container.getValue(Chat$Table.UNREADCOUNT);
        if (i_unreadCount != null) {
            values.put(Chat$Table.UNREADCOUNT, i_unreadCount);
        } else {
            values.putNull(Chat$Table.UNREADCOUNT);
        }
        Integer i_removedMeFromChat = (Integer) container.getValue(Chat$Table.REMOVEDMEFROMCHAT);
        if (i_removedMeFromChat != null) {
            values.put(Chat$Table.REMOVEDMEFROMCHAT, i_removedMeFromChat);
        } else {
            values.putNull(Chat$Table.REMOVEDMEFROMCHAT);
        }
        Long l_deletedAt = (Long) container.getValue(Chat$Table.DELETEDAT);
        if (l_deletedAt != null) {
            values.put(Chat$Table.DELETEDAT, l_deletedAt);
        } else {
            values.putNull(Chat$Table.DELETEDAT);
        }
        Long l_addAt = (Long) container.getValue(Chat$Table.ADDAT);
        if (l_addAt != null) {
            values.put(Chat$Table.ADDAT, l_addAt);
        } else {
            values.putNull(Chat$Table.ADDAT);
        }
    }

    @Override
    public final boolean exists(ModelContainer<Chat, ?> container) {
        Long l_id = (Long) container.getValue(Chat$Table.ID);
        return l_id != null && l_id.longValue() > 0;
    }

    @Override
    public final ConditionQueryBuilder<Chat> getPrimaryModelWhere(ModelContainer<Chat, ?> container) {
        // Passes the stored id object straight into the condition, with no cast to Long, unlike
        // exists and getAutoIncrementingId.
        return new ConditionQueryBuilder<>(Chat.class, Condition.column(Chat$Table.ID).is(container.getValue(Chat$Table.ID)));
    }

    @Override
    public final Chat toModel(ModelContainer<Chat, ?> container) {
        Chat model = new Chat();
        Long l_id = (Long) container.getValue(Chat$Table.ID);
        if (l_id != null) {
            model.id = l_id.longValue();
        }
        String str_roomId = (String) container.getValue(Chat$Table.ROOMID);
        if (str_roomId != null) {
            model.roomId = str_roomId;
        }
        String str_owner = (String) container.getValue(Chat$Table.OWNER);
        if (str_owner != null) {
            model.owner = str_owner;
        }
        String str_name = (String) container.getValue("name");
        if (str_name != null) {
            model.name = str_name;
        }
        String str_image = (String) container.getValue("image");
        if (str_image != null) {
            model.image = str_image;
        }
        String str_thumb = (String) container.getValue(Chat$Table.THUMB);
        if (str_thumb != null) {
            model.thumb = str_thumb;
        }
        Integer i_type = (Integer) container.getValue(Chat$Table.TYPE);
        if (i_type != null) {
            model.type = i_type.intValue();
        }
        String str_lastMessageText = (String) container.getValue(Chat$Table.LASTMESSAGETEXT);
        if (str_lastMessageText != null) {
            model.lastMessageText = str_lastMessageText;
        }
        String str_localImagePath = (String) container.getValue(Chat$Table.LOCALIMAGEPATH);
        if (str_localImagePath != null) {
            model.localImagePath = str_localImagePath;
        }
        Integer i_lastMessageType = (Integer) container.getValue(Chat$Table.LASTMESSAGETYPE);
        if (i_lastMessageType != null) {
            model.lastMessageType = i_lastMessageType.intValue();
        }
        Long l_modified = (Long) container.getValue(Chat$Table.MODIFIED);
        if (l_modified != null) {
            model.modified = l_modified.longValue();
        }
        Integer i_unreadCount = (Integer) container.getValue(Chat$Table.UNREADCOUNT);
        if (i_unreadCount != null) {
            model.unreadCount = i_unreadCount.intValue();
        }
        Integer i_removedMeFromChat = (Integer) container.getValue(Chat$Table.REMOVEDMEFROMCHAT);
        if (i_removedMeFromChat != null) {
            model.removedMeFromChat = i_removedMeFromChat.intValue();
        }
        Long l_deletedAt = (Long) container.getValue(Chat$Table.DELETEDAT);
        if (l_deletedAt != null) {
            model.deletedAt = l_deletedAt.longValue();
        }
        Long l_addAt = (Long) container.getValue(Chat$Table.ADDAT);
        if (l_addAt != null) {
            model.addAt = l_addAt.longValue();
        }
        // The returned Chat starts with no cached member list or last message, so its lazy getters
        // query the database on first use.
        return model;
    }

    /**
     * Works like Chat$Adapter.loadFromCursor but stores into the container. Numbers are boxed as
     * Integer or Long to match the casts in the other methods. Columns absent from the cursor
     * leave the container's existing entries untouched.
     */
    @Override
    public final void loadFromCursor(Cursor cursor, ModelContainer<Chat, ?> container) {
        int index_id = cursor.getColumnIndex("id");
        if (index_id != -1) {
            // Stored as a Long, not an Integer, because exists, toModel and getAutoIncrementingId
            // all cast the ID entry to Long.
            container.put(Chat$Table.ID, Long.valueOf(cursor.getLong(index_id)));
        }
        int index_roomId = cursor.getColumnIndex(Chat$Table.ROOMID);
        if (index_roomId != -1) {
            // Stores an explicit null rather than skipping the key, so a reused container drops
            // its earlier value for this column.
            if (cursor.isNull(index_roomId)) {
                container.put(Chat$Table.ROOMID, null);
            } else {
                container.put(Chat$Table.ROOMID, cursor.getString(index_roomId));
            }
        }
        int index_owner = cursor.getColumnIndex(Chat$Table.OWNER);
        if (index_owner != -1) {
            if (cursor.isNull(index_owner)) {
                container.put(Chat$Table.OWNER, null);
            } else {
                container.put(Chat$Table.OWNER, cursor.getString(index_owner));
            }
        }
        int index_name = cursor.getColumnIndex("name");
        if (index_name != -1) {
            if (cursor.isNull(index_name)) {
                container.put("name", null);
            } else {
                container.put("name", cursor.getString(index_name));
            }
        }
        int index_image = cursor.getColumnIndex("image");
        if (index_image != -1) {
            if (cursor.isNull(index_image)) {
                container.put("image", null);
            } else {
                container.put("image", cursor.getString(index_image));
            }
        }
        int index_thumb = cursor.getColumnIndex(Chat$Table.THUMB);
        if (index_thumb != -1) {
            if (cursor.isNull(index_thumb)) {
                container.put(Chat$Table.THUMB, null);
            } else {
                container.put(Chat$Table.THUMB, cursor.getString(index_thumb));
            }
        }
        int index_type = cursor.getColumnIndex(Chat$Table.TYPE);
        if (index_type != -1) {
            // TYPE has no isNull check; it is read as an int and boxed, the same as in
            // Chat$Adapter.
            container.put(Chat$Table.TYPE, Integer.valueOf(cursor.getInt(index_type)));
        }
        int index_lastMessageText = cursor.getColumnIndex(Chat$Table.LASTMESSAGETEXT);
        if (index_lastMessageText != -1) {
            if (cursor.isNull(index_lastMessageText)) {
                container.put(Chat$Table.LASTMESSAGETEXT, null);
            } else {
                container.put(Chat$Table.LASTMESSAGETEXT, cursor.getString(index_lastMessageText));
            }
        }
        int index_localImagePath = cursor.getColumnIndex(Chat$Table.LOCALIMAGEPATH);
        if (index_localImagePath != -1) {
            if (cursor.isNull(index_localImagePath)) {
                container.put(Chat$Table.LOCALIMAGEPATH, null);
            } else {
                container.put(Chat$Table.LOCALIMAGEPATH, cursor.getString(index_localImagePath));
            }
        }
        int index_lastMessageType = cursor.getColumnIndex(Chat$Table.LASTMESSAGETYPE);
        if (index_lastMessageType != -1) {
            container.put(Chat$Table.LASTMESSAGETYPE, Integer.valueOf(cursor.getInt(index_lastMessageType)));
        }
        int index_modified = cursor.getColumnIndex(Chat$Table.MODIFIED);
        if (index_modified != -1) {
            container.put(Chat$Table.MODIFIED, Long.valueOf(cursor.getLong(index_modified)));
        }
        int index_unreadCount = cursor.getColumnIndex(Chat$Table.UNREADCOUNT);
        if (index_unreadCount != -1) {
            container.put(Chat$Table.UNREADCOUNT, Integer.valueOf(cursor.getInt(index_unreadCount)));
        }
        int index_removedMeFromChat = cursor.getColumnIndex(Chat$Table.REMOVEDMEFROMCHAT);
        if (index_removedMeFromChat != -1) {
            container.put(Chat$Table.REMOVEDMEFROMCHAT, Integer.valueOf(cursor.getInt(index_removedMeFromChat)));
        }
        int index_deletedAt = cursor.getColumnIndex(Chat$Table.DELETEDAT);
        if (index_deletedAt != -1) {
            container.put(Chat$Table.DELETEDAT, Long.valueOf(cursor.getLong(index_deletedAt)));
        }
        int index_addAt = cursor.getColumnIndex(Chat$Table.ADDAT);
        if (index_addAt != -1) {
            container.put(Chat$Table.ADDAT, Long.valueOf(cursor.getLong(index_addAt)));
        }
    }

    @Override
    public final void updateAutoIncrement(ModelContainer<Chat, ?> container, long id) {
        // Boxed as a Long so that the casts which read ID back succeed.
        container.put(Chat$Table.ID, Long.valueOf(id));
    }

    @Override
    public final long getAutoIncrementingId(ModelContainer<Chat, ?> container) {
        // A Long must be held under ID.
        return ((Long) container.getValue(Chat$Table.ID)).longValue();
    }
}
