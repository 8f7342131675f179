/*
 * Fetches a room's messages over HTTP, stores each one through MessageSpice and attaches the
 * stored rows to the answer model. GetMessages pages back through history on the chat server.
 * GetNewMessages fetches what came after a known message from the messenger server and, when the
 * chat isn't open, adds messages from others to the chat's unread count and saves the chat. Both
 * use storeMessages, so messages are stored before the request returns.
 */
package com.draronia.zipt.networking.api.chat;

import android.text.TextUtils;

import com.draronia.zipt.database.models.Chat;
import com.draronia.zipt.database.models.GlobalMe;
import com.draronia.zipt.database.models.Message;
import com.draronia.zipt.database.spice.MessageSpice;
import com.draronia.zipt.models.chat.GetMessagesModel;
import com.draronia.zipt.models.chat.GetNewMessagesModel;
import com.draronia.zipt.models.chat.MessageHelper;
import com.draronia.zipt.networking.NetworkUtils;
import com.draronia.zipt.networking.spice.CustomSpiceRequest;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Message fetches of a room. Every message received is stored through MessageSpice, and the
 * answer hands the stored rows to the caller with getMessages().
 */
public class MessagesApi {

    /**
     * Base address of the chat server; it is package-visible so LoginApi, in the same package,
     * builds its login URL from it.
     */
    static final String CHAT_URL = "https://chat.example/spika/v1/";

    /**
     * One page of a room's messages: the latest ones, or with lastMessageId those older than it.
     */
    public static class GetMessages extends CustomSpiceRequest<GetMessagesModel> {
        private String roomId;
        private String lastMessageId;
        /**
         * The chat the stored messages belong to; it is passed on to MessageSpice.setMessageToDb.
         */
        private Chat chat;

        public GetMessages(String roomId, String lastMessageId, Chat chat) {
            super(GetMessagesModel.class);
            this.roomId = roomId;
            this.lastMessageId = lastMessageId;
            this.chat = chat;
        }

        @Override
        public GetMessagesModel loadDataFromNetwork() throws Exception {
            // "0" asks for the latest page.
            URI uri = new URI(CHAT_URL + "message/list/" + roomId + "/"
                    + (TextUtils.isEmpty(lastMessageId) ? "0" : lastMessageId));

            HttpEntity<Object> requestEntity = new HttpEntity<>(null, NetworkUtils.getChatHeaders());

            ResponseEntity<GetMessagesModel> result = getRestTemplate().exchange(
                    uri,
                    HttpMethod.GET,
                    requestEntity,
                    GetMessagesModel.class);

            GetMessagesModel data = result.getBody();
            if (data != null && data.result != null) {
                // The stored Message rows are set on the model only when a body with a result list
                // arrived; otherwise the model is returned as parsed, or null.
                data.setMessages(storeMessages(data.result, chat));
            }
            return data;
        }
    }

    /**
     * The messages of a room newer than lastMessageId. With isChatOpen false (refresh from a
     * push) the new messages of others are added to the chat's unread count.
     */
    public static class GetNewMessages extends CustomSpiceRequest<GetNewMessagesModel> {
        private String lastMessageId;
        private Chat chat;
        private boolean isChatOpen;

        public GetNewMessages(String lastMessageId, Chat chat, boolean isChatOpen) {
            super(GetNewMessagesModel.class);
            this.lastMessageId = lastMessageId;
            this.chat = chat;
            this.isChatOpen = isChatOpen;
        }

        @Override
        public GetNewMessagesModel loadDataFromNetwork() throws Exception {
            // Unlike GetMessages, lastMessageId goes into the path with no default, and the room
            // id is taken from chat.
            URI uri = new URI(ConversationApi.MESSENGER_URL + "message/latest/" + chat.getRoomId() + "/" + lastMessageId);

            // This request goes to the messenger server, so it uses the messenger headers rather
            // than the chat headers.
            HttpEntity<Object> requestEntity = new HttpEntity<>(null, NetworkUtils.getMessengerHeaders());

            ResponseEntity<GetNewMessagesModel> result = getRestTemplate().exchange(
                    uri,
                    HttpMethod.GET,
                    requestEntity,
                    GetNewMessagesModel.class);

            GetNewMessagesModel data = result.getBody();
            if (data != null && data.data != null && data.data.messages != null) {
                data.setMessages(storeMessages(data.data.messages, chat));

                if (!isChatOpen) {
                    // With no loaded user, myId is null, and TextUtils.equals then matches only
                    // messages whose userID is also null.
                    String myId = GlobalMe.getMe() != null ? GlobalMe.getMe().getMyPhoneNumberWebSocket() : null;
                    int unread = 0;
                    // Counts over the received list: for example, 5 new messages of which 2 are
                    // mine raise the unread count by 3.
                    for (MessageHelper messageHelper : data.data.messages) {
                        if (!TextUtils.equals(messageHelper.userID, myId)) {
                            unread++;
                        }
                    }
                    // The chat row is written only when the count actually changed.
                    if (unread > 0) {
                        chat.setUnreadCount(chat.getUnreadCount() + unread);
                        chat.update();
                    }
                }
            }
            return data;
        }
    }

    /**
     * Stores each helper in order through MessageSpice.setMessageToDb and keeps the non-null
     * results, so the list can be shorter than the input; an exception while storing stops the
     * loop and propagates to the request.
     */
    static List<Message> storeMessages(List<MessageHelper> messageHelpers, Chat chat) throws Exception {
        List<Message> messages = new ArrayList<>();
        for (MessageHelper messageHelper : messageHelpers) {
            Message message = MessageSpice.setMessageToDb(messageHelper, chat);
            if (message != null) {
                messages.add(message);
            }
        }
        return messages;
    }
}
