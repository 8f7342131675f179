/*
 * Moves chat messages between DBFlow Message rows and MessageHelper objects. Both writing methods
 * find an existing row through findMessage, which tries the server id first and then the local id.
 * They copy the helper's non-empty values onto that row with setHelperToMessage, save it, and wrap
 * any failure in DBWritingException. setMessageToDb also moves the chat's last-message text, type
 * and modified time forward. setMessageToHelper goes the other way, and getMessages and
 * updateStatus query by room id and by server id.
 */
package com.draronia.zipt.database.spice;

import android.text.TextUtils;

import com.raizlabs.android.dbflow.runtime.TransactionManager;
import com.raizlabs.android.dbflow.runtime.transaction.SelectListTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.TransactionListenerAdapter;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.draronia.zipt.database.exception.DBWritingException;
import com.draronia.zipt.database.models.Chat;
import com.draronia.zipt.database.models.Message;
import com.draronia.zipt.database.models.Message$Table;
import com.draronia.zipt.models.chat.FileModel;
import com.draronia.zipt.models.chat.FileModelDetails;
import com.draronia.zipt.models.chat.LocationModel;
import com.draronia.zipt.models.chat.MessageHelper;

import java.util.List;

/**
 * Static helpers that read and write Message rows and convert them to and from the chat server's
 * MessageHelper.
 */
public class MessageSpice {

    /**
     * Callback of getMessages; it receives the list the DBFlow query returned.
     */
    public interface OnMessagesFetched {
        void onMessagesFetched(List<Message> messages);
    }

    /**
     * Queued on the DBFlow transaction manager; the listener gets the room's messages oldest first.
     */
    public static void getMessages(String roomId, final OnMessagesFetched listener) {
        // The query runs as a queued transaction, so the method returns before the listener is
        // called; orderBy(true, CREATED) sorts by created time, ascending.
        TransactionManager.getInstance().addTransaction(new SelectListTransaction<Message>(
                new Select().from(Message.class).where(Condition.column(Message$Table.ROOMID).eq(roomId))
                        .orderBy(true, Message$Table.CREATED), new TransactionListenerAdapter<List<Message>>() {
            @Override
            public void onResultReceived(List<Message> messages) {
                // A null listener is allowed; the query still runs and its result is dropped.
                if (listener != null)
                    listener.onMessagesFetched(messages);
            }
        }));
    }

    /**
     * Stores a message of the chat. A row with the same server id, or else the same local id, is
     * updated instead of adding a second one. The chat's last-message fields follow the newest
     * message, so the chat list shows and orders it.
     */
    public static Message setMessageToDb(MessageHelper messageHelper, Chat chat) throws DBWritingException {
        // Looking the row up first means a resend or a server echo of the same message rewrites
        // that row instead of inserting a duplicate.
        Message message = findMessage(messageHelper);
        if (message == null) {
            message = new Message();
        }
        setHelperToMessage(messageHelper, message);
        // The chat's room fills in only when neither the stored row nor the helper had a room id.
        if (TextUtils.isEmpty(message.getRoomId()) && chat != null) {
            message.setRoomId(chat.getRoomId());
        }

        try {
            message.save();

            // A chat without a positive id is skipped. The test is >=, so ties also move the chat:
            // with modified 1000, a message created at 1000 replaces the last-message text, while
            // one created at 999 leaves it.
            if (chat != null && chat.getId() > 0 && message.getCreated() >= chat.getModified()) {
                chat.setLastMessageText(message.getMessage());
                chat.setLastMessageType(message.getType());
                chat.setModified(message.getCreated());
                chat.update();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The message row is saved before the chat update, so a failure in the chat step can
            // leave the message stored and the chat unchanged; the caught exception is printed,
            // not chained.
            throw new DBWritingException();
        }
        return message;
    }

    /**
     * The server's echo of a message I sent: the stored temporary row (found by local id) gets the
     * server id and file ids.
     */
    public static Message updateTempMessageToDb(MessageHelper messageHelper) throws DBWritingException {
        // Uses the same lookup as setMessageToDb, so a row is matched by server id before local
        // id, and a new row is created when neither matches. No chat is touched here.
        Message message = findMessage(messageHelper);
        if (message == null) {
            message = new Message();
        }
        setHelperToMessage(messageHelper, message);
        try {
            message.save();
        } catch (Exception e) {
            e.printStackTrace();
            throw new DBWritingException();
        }
        return message;
    }

    /**
     * Fills the helper from a stored message, the form the socket sends.
     */
    public static MessageHelper setMessageToHelper(MessageHelper messageHelper, Message message) {
        // Every scalar field is copied as stored, empty values included, unlike
        // setHelperToMessage, which skips empty ones.
        messageHelper._id = message.getMessageId();
        messageHelper.userID = message.getUserId();
        messageHelper.roomID = message.getRoomId();
        messageHelper.type = message.getType();
        messageHelper.message = message.getMessage();
        messageHelper.created = message.getCreated();
        messageHelper.localID = message.getLocalId();
        messageHelper.data = message.getData();
        messageHelper.setLocalFilePath(message.getLocalFilePath());

        // A FileModel is built only when at least one id is present, and each half only for its
        // own id; otherwise messageHelper.file keeps whatever the caller passed in.
        if (!TextUtils.isEmpty(message.getFileId()) || !TextUtils.isEmpty(message.getThumbId())) {
            FileModel file = new FileModel();
            if (!TextUtils.isEmpty(message.getFileId())) {
                file.file = new FileModelDetails();
                file.file.id = message.getFileId();
            }
            if (!TextUtils.isEmpty(message.getThumbId())) {
                file.thumb = new FileModelDetails();
                file.thumb.id = message.getThumbId();
            }
            messageHelper.file = file;
        }

        // Only type 7 rows get a location from the stored lat/lon; for other types
        // messageHelper.location is left as passed in.
        if (message.getType() == 7) {
            LocationModel location = new LocationModel();
            location.lat = message.getLat();
            location.lng = message.getLon();
            messageHelper.location = location;
        }
        return messageHelper;
    }

    /**
     * Sets the status (1 = seen) of every stored copy of the server message.
     */
    public static void updateStatus(String messageId, int status) throws DBWritingException {
        // An empty or null id returns quietly, without touching the database or throwing.
        if (TextUtils.isEmpty(messageId)) {
            return;
        }
        try {
            List<Message> messages = new Select().from(Message.class)
                    .where(Condition.column(Message$Table.MESSAGEID).eq(messageId)).queryList();
            for (Message message : messages) {
                // Rows already at the target status are not written, so repeating a call changes
                // nothing.
                if (message.getStatus() != status) {
                    message.setStatus(status);
                    message.update();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new DBWritingException();
        }
    }

    /**
     * querySingle returns one matching row or null. A server id that matches nothing falls through
     * to the local id; with neither id set, null is returned and the callers create a new row.
     */
    private static Message findMessage(MessageHelper messageHelper) {
        Message message = null;
        if (!TextUtils.isEmpty(messageHelper._id)) {
            message = new Select().from(Message.class)
                    .where(Condition.column(Message$Table.MESSAGEID).eq(messageHelper._id)).querySingle();
        }
        if (message == null && !TextUtils.isEmpty(messageHelper.localID)) {
            message = new Select().from(Message.class)
                    .where(Condition.column(Message$Table.LOCALID).eq(messageHelper.localID)).querySingle();
        }
        return message;
    }

    /**
     * Empty values from the server keep what is stored, e.g. the local file path of my own
     * upload.
     */
    private static void setHelperToMessage(MessageHelper messageHelper, Message message) {
        if (!TextUtils.isEmpty(messageHelper._id))
            message.setMessageId(messageHelper._id);
        // The sender id comes from userID, else from the nested user object; with neither, the
        // stored user id stays.
        String userId = !TextUtils.isEmpty(messageHelper.userID) ? messageHelper.userID
                : (messageHelper.user != null ? messageHelper.user.userID : null);
        if (!TextUtils.isEmpty(userId))
            message.setUserId(userId);
        if (!TextUtils.isEmpty(messageHelper.roomID))
            message.setRoomId(messageHelper.roomID);
        // type is copied unconditionally, so a helper with type 0 overwrites the stored type.
        message.setType(messageHelper.type);
        // A null text keeps the stored one, but an empty string overwrites it.
        if (messageHelper.message != null)
            message.setMessage(messageHelper.message);
        // A created value of 0 or less keeps the stored time, so setMessageToDb's chat comparison
        // then uses the stored value.
        if (messageHelper.created > 0)
            message.setCreated(messageHelper.created);
        if (!TextUtils.isEmpty(messageHelper.localID))
            message.setLocalId(messageHelper.localID);
        if (!TextUtils.isEmpty(messageHelper.getLocalFilePath()))
            message.setLocalFilePath(messageHelper.getLocalFilePath());
        if (messageHelper.data != null)
            message.setData(messageHelper.data);
        if (messageHelper.file != null) {
            if (messageHelper.file.file != null && !TextUtils.isEmpty(messageHelper.file.file.id))
                message.setFileId(messageHelper.file.file.id);
            if (messageHelper.file.thumb != null && !TextUtils.isEmpty(messageHelper.file.thumb.id))
                message.setThumbId(messageHelper.file.thumb.id);
        }
        // A present location always overwrites both coordinates, even when they are 0.
        if (messageHelper.location != null) {
            message.setLat(messageHelper.location.lat);
            message.setLon(messageHelper.location.lng);
        }
    }
}
