/*
 * Sends the messenger server's conversation requests. Each is a CustomSpiceRequest whose
 * loadDataFromNetwork makes one RestTemplate exchange under MESSENGER_URL with the messenger
 * headers. getMemberIds turns users into member ids before a request is built. Answers that carry
 * a conversation go through storeConversation, which writes the conversation through ChatSpice and
 * returns the stored Chat, or throws. There is no 401 login and retry here, so any HTTP error
 * reaches the caller. The list request stores every conversation it receives; update, leave,
 * remove and the info message return the raw ConversationDefaultModel and do not touch the
 * database.
 */
package com.draronia.zipt.networking.api.chat;

import android.text.TextUtils;

import com.draronia.zipt.R;
import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.database.models.Chat;
import com.draronia.zipt.database.models.GlobalMe;
import com.draronia.zipt.database.models.Numbers;
import com.draronia.zipt.database.models.Users;
import com.draronia.zipt.database.spice.ChatSpice;
import com.draronia.zipt.models.chat.ConversationDefaultModel;
import com.draronia.zipt.models.chat.ConversationListModel;
import com.draronia.zipt.models.chat.CreateConversationModel;
import com.draronia.zipt.models.chat.value.ChatHelper;
import com.draronia.zipt.networking.NetworkUtils;
import com.draronia.zipt.networking.spice.CustomSpiceRequest;
import com.draronia.zipt.utils.Tools;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Conversation (room) requests to the messenger server. Members are named by their phone number
 * in digits, the chat server's user id. Requests that answer with a conversation store it through
 * ChatSpice and return the stored Chat.
 */
public class ConversationApi {

    /**
     * Base of every path below; each request appends its own endpoint and, where needed, the room
     * id.
     */
    static final String MESSENGER_URL = "https://api.messaging.example/api/v1/";

    /**
     * The number each user is reached on in chat: the first Zipt number, else the first number.
     */
    static List<String> getMemberIds(List<Users> users) {
        // Starts empty and is returned empty for a null list, so callers never get null.
        List<String> memberIds = new ArrayList<>();
        if (users == null) {
            return memberIds;
        }
        for (Users user : users) {
            List<Numbers> numbers = user.getNumbers();
            // A user with no numbers adds no id, so the result can be shorter than the user list.
            if (numbers == null || numbers.isEmpty()) {
                continue;
            }
            // Starts from the first number, and the loop replaces it with the first number flagged
            // as Zipt. Numbers [A, B Zipt, C Zipt] give B; [A, C] with neither flagged give A.
            Numbers chosen = numbers.get(0);
            for (Numbers number : numbers) {
                if (number.isZipt()) {
                    chosen = number;
                    break;
                }
            }
            // An empty chosen number drops the user instead of adding an empty id; no later number
            // is tried.
            if (!TextUtils.isEmpty(chosen.getNumber())) {
                memberIds.add(Tools.replaceAllNonDigit(chosen.getNumber()));
            }
        }
        return memberIds;
    }

    /**
     * Stores the conversation of the answer. An answer without one fails the request, since the
     * callers go on with the returned Chat.
     */
    static Chat storeConversation(CreateConversationModel model) throws Exception {
        // All four checks must pass: success exactly 1, a data block, and a conversation inside
        // it; anything else falls through to the throw.
        if (model != null && model.success == 1 && model.data != null && model.data.conversation != null) {
            return ChatSpice.setChatToDb(model.data.conversation);
        }
        // Thrown inside loadDataFromNetwork, so the request fails instead of handing back null.
        throw new IllegalStateException("The answer holds no conversation");
    }

    public static class GetConversationList extends CustomSpiceRequest<ConversationListModel> {

        public GetConversationList() {
            super(ConversationListModel.class);
        }

        @Override
        public ConversationListModel loadDataFromNetwork() throws Exception {
            URI uri = new URI(MESSENGER_URL + "conversation/list");

            // A GET with no body; only the messenger headers go with it.
            HttpEntity<Object> requestEntity = new HttpEntity<>(null, NetworkUtils.getMessengerHeaders());

            ResponseEntity<ConversationListModel> result = getRestTemplate().exchange(
                    uri,
                    HttpMethod.GET,
                    requestEntity,
                    ConversationListModel.class);

            ConversationListModel data = result.getBody();

            // The list screen reloads from the database, so every conversation is stored first.
            if (data != null && data.data != null && data.data.conversations != null) {
                // Conversations are written one at a time; if a write throws, the request fails
                // and the ones already written stay in the database.
                for (ChatHelper chatHelper : data.data.conversations) {
                    ChatSpice.setChatToDb(chatHelper);
                }
            }
            // The whole answer is returned; a null body comes back as null and nothing is stored.
            return data;
        }
    }

    /**
     * Loads one conversation by room id, stores it and returns the stored Chat.
     */
    public static class GetConversationDetail extends CustomSpiceRequest<Chat> {
        private String roomId;

        public GetConversationDetail(String roomId) {
            super(Chat.class);
            this.roomId = roomId;
        }

        @Override
        public Chat loadDataFromNetwork() throws Exception {
            // roomId is appended unencoded, so a character not allowed in a URI makes new URI
            // throw before any request is sent.
            URI uri = new URI(MESSENGER_URL + "conversation/detail/" + roomId);

            HttpEntity<Object> requestEntity = new HttpEntity<>(null, NetworkUtils.getMessengerHeaders());

            ResponseEntity<CreateConversationModel> result = getRestTemplate().exchange(
                    uri,
                    HttpMethod.GET,
                    requestEntity,
                    CreateConversationModel.class);

            // The detail answer is parsed as CreateConversationModel, so it goes through the same
            // checks and storage as a create answer.
            return storeConversation(result.getBody());
        }
    }

    /**
     * A group with a name (type 2), or a one-to-one conversation (type 1) with a single contact,
     * on the number picked for it.
     */
    public static class CreateConversation extends CustomSpiceRequest<Chat> {
        private String name;
        private List<String> memberIds;
        private int type;

        public CreateConversation(String chatName, List<Users> ziptUsers) {
            super(Chat.class);
            this.name = chatName;
            this.memberIds = getMemberIds(ziptUsers);
            // The type follows the count of resolved ids, not of users: one id gives a one-to-one
            // conversation, and zero or several give a group. Two users, one of them without
            // numbers, end up as type 1.
            this.type = memberIds.size() == 1 ? 1 : 2;
        }

        public CreateConversation(Users user, String selectedNumber) {
            super(Chat.class);
            this.name = user.getName();
            this.memberIds = new ArrayList<>();
            // Here the id comes from the number the caller picked, not from getMemberIds, so a
            // number without the Zipt flag can be used.
            this.memberIds.add(Tools.replaceAllNonDigit(selectedNumber));
            this.type = 1;
        }

        @Override
        public Chat loadDataFromNetwork() throws Exception {
            URI uri = new URI(MESSENGER_URL + "conversation/new");

            Map<String, Object> body = new HashMap<>();
            // Sent as a JSON map: name, users as a list of digit strings, and type as a number.
            body.put("name", name);
            body.put("users", memberIds);
            body.put("type", type);

            HttpEntity<Map<String, Object>> requestEntity = new HttpEntity<>(body, NetworkUtils.getMessengerHeaders());

            ResponseEntity<CreateConversationModel> result = getRestTemplate().exchange(
                    uri,
                    HttpMethod.POST,
                    requestEntity,
                    CreateConversationModel.class);

            return storeConversation(result.getBody());
        }
    }

    /**
     * Adds users to a conversation. For a one-to-one conversation (type 1) the server answers with
     * the group made of its members and the new ones.
     */
    public static class AddMemberToConversation extends CustomSpiceRequest<Chat> {
        private String roomId;
        private List<String> memberIds;
        private int type;

        public AddMemberToConversation(String roomId, List<Users> users, int type) {
            super(Chat.class);
            this.roomId = roomId;
            this.memberIds = getMemberIds(users);
            // The type is passed through from the caller, not derived from the member count.
            this.type = type;
        }

        @Override
        public Chat loadDataFromNetwork() throws Exception {
            URI uri = new URI(MESSENGER_URL + "conversation/add/" + roomId);

            Map<String, Object> body = new HashMap<>();
            body.put("users", memberIds);
            body.put("type", type);

            HttpEntity<Map<String, Object>> requestEntity = new HttpEntity<>(body, NetworkUtils.getMessengerHeaders());

            ResponseEntity<CreateConversationModel> result = getRestTemplate().exchange(
                    uri,
                    HttpMethod.POST,
                    requestEntity,
                    CreateConversationModel.class);

            return storeConversation(result.getBody());
        }
    }

    /**
     * Renames a conversation and, when an image path is given, sets its avatar. Same multipart
     * form as the group settings upload.
     */
    public static class UpdateConversation extends CustomSpiceRequest<ConversationDefaultModel> {
        private String name;
        private String image;
        private String roomId;

        public UpdateConversation(String name, String image, String roomId) {
            super(ConversationDefaultModel.class);
            this.name = name;
            this.image = image;
            this.roomId = roomId;
        }

        @Override
        public ConversationDefaultModel loadDataFromNetwork() throws Exception {
            URI uri = new URI(MESSENGER_URL + "conversation/update/" + roomId);

            MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
            parts.add("name", name);
            if (!TextUtils.isEmpty(image)) {
                // FileSystemResource reads the file when the form is written, so the path must
                // still name a readable file when the request runs.
                parts.add("file", new FileSystemResource(new File(image)));
            }

            // Multipart headers are used because the form may carry a file part next to the name.
            HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<>(parts, NetworkUtils.getMessengerMultiPartHeaders());

            ResponseEntity<ConversationDefaultModel> result = getRestTemplate().exchange(
                    uri,
                    HttpMethod.POST,
                    requestEntity,
                    ConversationDefaultModel.class);

            return result.getBody();
        }
    }

    /**
     * Posts the info message (type 10) telling the room that I left, or (type 11) that a member
     * was removed. It goes before the leave or removal itself, while I may still write there.
     */
    public static class SendLeaveConversationMessage extends CustomSpiceRequest<ConversationDefaultModel> {
        private String roomId;
        private String memberName;
        private int type;

        public SendLeaveConversationMessage(String roomId) {
            super(ConversationDefaultModel.class);
            this.roomId = roomId;
            // Type 10 needs no member name; memberName stays null and is never read.
            this.type = 10;
        }

        public SendLeaveConversationMessage(String roomId, String memberName) {
            super(ConversationDefaultModel.class);
            this.roomId = roomId;
            this.memberName = memberName;
            this.type = 11;
        }

        @Override
        public ConversationDefaultModel loadDataFromNetwork() throws Exception {
            URI uri = new URI(MESSENGER_URL + "message/send");

            String text;
            if (type == 10) {
                // Both texts are a name, one space, then a localized phrase from the app
                // resources; type 10 uses my own name, and any other type uses memberName.
                text = String.format("%s %s", GlobalMe.getMe().getName(), ZiptApp.getAppContext().getResources().getString(R.string.has_left_convo));
            } else {
                text = String.format("%s %s", memberName, ZiptApp.getAppContext().getResources().getString(R.string.has_been_removed_convo));
            }

            Map<String, Object> body = new HashMap<>();
            body.put("roomID", roomId);
            // The sender is my own number in the form used for the web socket.
            body.put("userID", GlobalMe.getMe().getMyPhoneNumberWebSocket());
            body.put("type", type);
            body.put("message", text);
            // A fresh 32-character local id for each send, so every info message is distinct.
            body.put("localID", Tools.generateRandomString(32));
            // Creation time in milliseconds since the epoch, taken from the device clock.
            body.put("created", System.currentTimeMillis());

            HttpEntity<Map<String, Object>> requestEntity = new HttpEntity<>(body, NetworkUtils.getMessengerHeaders());

            ResponseEntity<ConversationDefaultModel> result = getRestTemplate().exchange(
                    uri,
                    HttpMethod.POST,
                    requestEntity,
                    ConversationDefaultModel.class);

            return result.getBody();
        }
    }

    public static class LeaveConversation extends CustomSpiceRequest<ConversationDefaultModel> {
        private String roomId;

        public LeaveConversation(String roomId) {
            super(ConversationDefaultModel.class);
            this.roomId = roomId;
        }

        @Override
        public ConversationDefaultModel loadDataFromNetwork() throws Exception {
            // A POST with no body: the room id in the path is all the server gets.
            URI uri = new URI(MESSENGER_URL + "conversation/leave/" + roomId);

            HttpEntity<Object> requestEntity = new HttpEntity<>(null, NetworkUtils.getMessengerHeaders());

            ResponseEntity<ConversationDefaultModel> result = getRestTemplate().exchange(
                    uri,
                    HttpMethod.POST,
                    requestEntity,
                    ConversationDefaultModel.class);

            return result.getBody();
        }
    }

    /**
     * Removes one member, given by phone number digits (no "+").
     */
    public static class RemoveMemberFromConversation extends CustomSpiceRequest<ConversationDefaultModel> {
        private String roomId;
        private String memberId;

        public RemoveMemberFromConversation(String roomId, String memberId) {
            super(ConversationDefaultModel.class);
            this.roomId = roomId;
            this.memberId = memberId;
        }

        @Override
        public ConversationDefaultModel loadDataFromNetwork() throws Exception {
            URI uri = new URI(MESSENGER_URL + "conversation/remove/" + roomId);

            // The endpoint takes a list, so the single id is wrapped in one.
            List<String> users = new ArrayList<>();
            users.add(memberId);
            // Only users goes in the body; the room is named by the path.
            Map<String, Object> body = new HashMap<>();
            body.put("users", users);

            HttpEntity<Map<String, Object>> requestEntity = new HttpEntity<>(body, NetworkUtils.getMessengerHeaders());

            ResponseEntity<ConversationDefaultModel> result = getRestTemplate().exchange(
                    uri,
                    HttpMethod.POST,
                    requestEntity,
                    ConversationDefaultModel.class);

            return result.getBody();
        }
    }
}
