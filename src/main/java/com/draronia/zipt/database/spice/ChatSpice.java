/*
 * Reads and writes chats keyed by their room id, along with the ChatMember and Message rows that
 * carry the same room id. Lookups by room id or local id run synchronously on the caller's thread,
 * while the chat lists are queued as DBFlow transactions and handed to a callback. setChatToDb
 * merges a ChatHelper into the existing row and rewrites the room's members; the delete helpers
 * remove rows by room id.
 */
package com.draronia.zipt.database.spice;

import android.text.TextUtils;

import com.raizlabs.android.dbflow.runtime.TransactionManager;
import com.raizlabs.android.dbflow.runtime.transaction.SelectListTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.TransactionListenerAdapter;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.draronia.zipt.database.exception.DBWritingException;
import com.draronia.zipt.database.models.Chat;
import com.draronia.zipt.database.models.Chat$Table;
import com.draronia.zipt.database.models.ChatMember;
import com.draronia.zipt.database.models.ChatMember$Table;
import com.draronia.zipt.database.models.Message;
import com.draronia.zipt.database.models.Message$Table;
import com.draronia.zipt.models.chat.value.ChatHelper;
import com.draronia.zipt.models.chat.value.ChatMemberHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers that read and write Chat rows with their ChatMember and Message rows.
 */
public class ChatSpice {

    public interface OnChatListFetched {
        void onChatListFetched(List<Chat> chatList);
    }

    public static Chat getChatByRoomId(String roomId) {
        // querySingle gives null when no row has this room id; setChatToDb relies on that to
        // create a new chat.
        return new Select().from(Chat.class).where(Condition.column(Chat$Table.ROOMID).eq(roomId)).querySingle();
    }

    public static Chat getChatById(long id) {
        return new Select().from(Chat.class).where(Condition.column(Chat$Table.ID).eq(id)).querySingle();
    }

    /**
     * Queued on the DBFlow transaction manager; the listener gets every chat, last modified first.
     */
    public static void getAllChatList(final OnChatListFetched listener) {
        // orderBy(false, ...) sorts descending, so the most recent modified value comes first.
        // With a null listener the query still runs and its result is dropped.
        TransactionManager.getInstance().addTransaction(new SelectListTransaction<Chat>(
                new Select().from(Chat.class).orderBy(false, Chat$Table.MODIFIED), new TransactionListenerAdapter<List<Chat>>() {
            @Override
            public void onResultReceived(List<Chat> chatList) {
                if (listener != null)
                    listener.onChatListFetched(chatList);
            }
        }));
    }

    /**
     * Like getAllChatList, but only chats whose shown name contains the text, ignoring case.
     */
    public static void getSearchChatList(final String searchText, final OnChatListFetched listener) {
        getAllChatList(new OnChatListFetched() {
            @Override
            public void onChatListFetched(List<Chat> chatList) {
                // Lower-cases the text inside the callback, so searchText must not be null. An
                // empty search matches every chat with a non-null name, while chats whose name is
                // null never match.
                String search = searchText.toLowerCase(Locale.getDefault());
                List<Chat> found = new ArrayList<>();
                for (Chat chat : chatList) {
                    String name = chat.getChatName();
                    if (name != null && name.toLowerCase(Locale.getDefault()).contains(search)) {
                        found.add(chat);
                    }
                }
                if (listener != null)
                    listener.onChatListFetched(found);
            }
        });
    }

    /**
     * Stores a conversation from the chat server, or a local SMS conversation that has no server
     * type yet, by room id. When the helper lists the users, they replace the room's members.
     */
    public static Chat setChatToDb(ChatHelper chatHelper) throws DBWritingException {
        // Looked up by room id, so a repeated call updates the same row instead of adding a second
        // chat.
        Chat chat = getChatByRoomId(chatHelper._id);
        if (chat == null) {
            chat = new Chat();
            chat.setRoomId(chatHelper._id);
        }
        // Owner and name overwrite only when given. Owner needs non-empty text, but name accepts
        // an empty string and replaces the old name with it.
        if (!TextUtils.isEmpty(chatHelper.owner))
            chat.setOwner(chatHelper.owner);
        if (chatHelper.name != null)
            chat.setName(chatHelper.name);
        if (chatHelper.avatar != null) {
            chat.setImage(chatHelper.avatar.image);
            chat.setThumb(chatHelper.avatar.thumb);
        }
        // Type 3 is the local SMS chat: it shows its own name, and its thumb is the photo's URI.
        chat.setType(chatHelper.type != 0 ? chatHelper.type : 3);
        // Unread count and addAt are always copied, even when zero.
        chat.setUnreadCount(chatHelper.unreadCount);
        chat.setAddAt(chatHelper.addAt);
        // The last message's creation time becomes the modified time used for ordering. Without a
        // last message, the helper's creation time is used only if the chat has none yet, so an
        // update without a last message keeps the existing time.
        if (chatHelper.lastMessage != null) {
            chat.setLastMessageText(chatHelper.lastMessage.message);
            chat.setLastMessageType(chatHelper.lastMessage.type);
            chat.setModified(chatHelper.lastMessage.created);
        } else if (chat.getModified() == 0) {
            chat.setModified(chatHelper.created);
        }

        try {
            chat.save();

            // A null users list leaves the members as they are, but an empty list deletes them all
            // and adds none.
            if (chatHelper.users != null) {
                new Delete().from(ChatMember.class)
                        .where(Condition.column(ChatMember$Table.ROOMID).eq(chat.getRoomId())).queryClose();
                for (ChatMemberHelper user : chatHelper.users) {
                    ChatMember member = new ChatMember();
                    member.setRoomId(chat.getRoomId());
                    // For example, "12 345-678" becomes "+12345678".
                    if (!TextUtils.isEmpty(user.telNumber)) {
                        // Stored as "+<digits>", the form of Numbers.number
                        member.setPhoneNumberId("+" + user.telNumber.replaceAll("\\D+", ""));
                    }
                    // Falls back to the name in additionalInfo when displayName is empty, and to
                    // null when that is missing too.
                    member.setName(!TextUtils.isEmpty(user.displayName) ? user.displayName
                            : (user.additionalInfo != null ? user.additionalInfo.name : null));
                    if (user.additionalInfo != null)
                        member.setAvatar(user.additionalInfo.avatar);
                    member.setUserId(user._id);
                    member.save();
                }
                chat.resetChatMembers();
            }
        } catch (Exception e) {
            // Any failure while saving the chat or its members is logged and rethrown as
            // DBWritingException, without the original exception attached.
            e.printStackTrace();
            throw new DBWritingException();
        }
        return chat;
    }

    public static void deleteAllChatMessages(Chat chat) {
        new Delete().from(Message.class).where(Condition.column(Message$Table.ROOMID).eq(chat.getRoomId())).queryClose();
    }

    /**
     * Removes the chat with its members and messages.
     */
    public static void deleteChatFromDb(String roomId) {
        // Messages and members go first, then the chat itself. Each delete runs on its own, and an
        // unknown room id removes nothing.
        new Delete().from(Message.class).where(Condition.column(Message$Table.ROOMID).eq(roomId)).queryClose();
        new Delete().from(ChatMember.class).where(Condition.column(ChatMember$Table.ROOMID).eq(roomId)).queryClose();
        new Delete().from(Chat.class).where(Condition.column(Chat$Table.ROOMID).eq(roomId)).queryClose();
    }

    public static void deleteChatMemberByNumberIdFromDb(String phoneNumberId, String roomId) {
        // Both conditions must hold, so only that number's membership in this one room is removed.
        // The number must be in the "+digits" form that setChatToDb stores.
        new Delete().from(ChatMember.class)
                .where(Condition.column(ChatMember$Table.PHONENUMBERID).eq(phoneNumberId),
                        Condition.column(ChatMember$Table.ROOMID).eq(roomId))
                .queryClose();
    }
}
