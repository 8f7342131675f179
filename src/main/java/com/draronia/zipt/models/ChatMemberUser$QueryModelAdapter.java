/*
 * Fills a ChatMemberUser from the current row of a DBFlow query Cursor, one column at a time and
 * always through the model's setters. Each column is found by name, so the query may return the
 * columns in any order or leave some out. newInstance gives the blank model that loadFromCursor
 * then fills.
 */
package com.draronia.zipt.models;

import android.database.Cursor;

import com.raizlabs.android.dbflow.structure.QueryModelAdapter;

public final class ChatMemberUser$QueryModelAdapter extends QueryModelAdapter<ChatMemberUser> {

    /**
     * All eight columns follow the same three-way rule: an absent column leaves the model's field
     * unchanged, a SQL NULL sets the field to null, and any other value is stored as a string.
     */
    @Override
    public void loadFromCursor(Cursor cursor, ChatMemberUser model) {
        int index_phoneNumberId = cursor.getColumnIndex("phoneNumberId");
        // getColumnIndex returns -1 when the query did not select this column. Skipping it keeps
        // any value the model already has instead of overwriting it with null.
        if (index_phoneNumberId != -1) {
            // Checks isNull first so that a SQL NULL becomes a Java null and is not read through
            // getString.
            if (cursor.isNull(index_phoneNumberId)) {
                model.setPhoneNumberId(null);
            } else {
                model.setPhoneNumberId(cursor.getString(index_phoneNumberId));
            }
        }

        int index_localName = cursor.getColumnIndex("localName");
        if (index_localName != -1) {
            if (cursor.isNull(index_localName)) {
                model.setLocalName(null);
            } else {
                model.setLocalName(cursor.getString(index_localName));
            }
        }

        int index_localWebImage = cursor.getColumnIndex("localWebImage");
        if (index_localWebImage != -1) {
            if (cursor.isNull(index_localWebImage)) {
                model.setLocalWebImage(null);
            } else {
                model.setLocalWebImage(cursor.getString(index_localWebImage));
            }
        }

        int index_localImage = cursor.getColumnIndex("localImage");
        if (index_localImage != -1) {
            if (cursor.isNull(index_localImage)) {
                model.setLocalImage(null);
            } else {
                model.setLocalImage(cursor.getString(index_localImage));
            }
        }

        int index_localHexColor = cursor.getColumnIndex("localHexColor");
        if (index_localHexColor != -1) {
            if (cursor.isNull(index_localHexColor)) {
                model.setLocalHexColor(null);
            } else {
                model.setLocalHexColor(cursor.getString(index_localHexColor));
            }
        }

        int index_chatServerName = cursor.getColumnIndex("chatServerName");
        if (index_chatServerName != -1) {
            if (cursor.isNull(index_chatServerName)) {
                model.setChatServerName(null);
            } else {
                model.setChatServerName(cursor.getString(index_chatServerName));
            }
        }

        int index_chatServerImage = cursor.getColumnIndex("chatServerImage");
        if (index_chatServerImage != -1) {
            if (cursor.isNull(index_chatServerImage)) {
                model.setChatServerImage(null);
            } else {
                model.setChatServerImage(cursor.getString(index_chatServerImage));
            }
        }

        int index_chatServerUserId = cursor.getColumnIndex("chatServerUserId");
        if (index_chatServerUserId != -1) {
            if (cursor.isNull(index_chatServerUserId)) {
                model.setChatServerUserId(null);
            } else {
                model.setChatServerUserId(cursor.getString(index_chatServerUserId));
            }
        }
    }

    /**
     * Returns an empty model with every field null, ready for loadFromCursor to fill.
     */
    @Override
    public final ChatMemberUser newInstance() {
        return new ChatMemberUser();
    }

}
