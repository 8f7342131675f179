/*
 * Joins a chat room by posting the current user's chat identity and the room id to the chat
 * server's user/login endpoint, then returns the parsed ChatLoginResponse.
 */
package com.draronia.zipt.networking.api.chat;

import com.draronia.zipt.database.models.GlobalMe;
import com.draronia.zipt.database.models.Me;
import com.draronia.zipt.models.chat.ChatLoginResponse;
import com.draronia.zipt.networking.NetworkUtils;
import com.draronia.zipt.networking.spice.CustomSpiceRequest;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Login to one room of the chat server.
 */
public class LoginApi {

    /**
     * Joins the room as me. The answer's result.token is empty when I am no longer a member.
     */
    public static class Login extends CustomSpiceRequest<ChatLoginResponse> {
        private String roomId;

        public Login(String roomId) {
            super(ChatLoginResponse.class);
            this.roomId = roomId;
        }

        @Override
        public ChatLoginResponse loadDataFromNetwork() throws Exception {
            URI uri = new URI(MessagesApi.CHAT_URL + "user/login");

            // GlobalMe.getMe() must return a loaded user here; its websocket phone id, name and
            // web photo URL fill the body fields.
            Me me = GlobalMe.getMe();
            Map<String, Object> body = new HashMap<>();
            body.put("userID", me.getMyPhoneNumberWebSocket());
            body.put("name", me.getName());
            body.put("avatarURL", me.getWebPhotoUrl());
            body.put("roomID", roomId);

            // NetworkUtils.getChatHeaders supplies the headers for the chat server.
            HttpEntity<Map<String, Object>> requestEntity = new HttpEntity<>(body, NetworkUtils.getChatHeaders());

            ResponseEntity<ChatLoginResponse> result = getRestTemplate().exchange(
                    uri,
                    HttpMethod.POST,
                    requestEntity,
                    ChatLoginResponse.class);

            // Returns the parsed body, which may be null; with RestTemplate's default error
            // handling, an error status throws from exchange instead.
            return result.getBody();
        }
    }
}
