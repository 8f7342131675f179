/*
 * Builds the org.json objects sent with the chat socket's login, message, typing and read emits.
 * The login, typing and read payloads take userID and profile fields from GlobalMe.getMe(); those
 * keys are left out when it is null. Message payloads take every field from the MessageHelper
 * instead. Each builder logs a JSON failure and returns the object as filled so far, so callers
 * never get null.
 */
package com.draronia.zipt.utils.chat.utils;

import android.text.TextUtils;

import com.draronia.zipt.database.models.GlobalMe;
import com.draronia.zipt.database.models.Me;
import com.draronia.zipt.models.chat.MessageHelper;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Builds the JSON payloads the chat socket's emits carry. The sender is always the signed-in
 * user, known to the chat server by the digits of the phone number.
 */
public class EmitJsonCreator {

    /**
     * One mapper is shared by all calls and serialises the file and location objects of outgoing
     * messages.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    public static JSONObject createEmitLoginMessage(String roomId) {
        JSONObject json = new JSONObject();
        Me me = GlobalMe.getMe();
        try {
            json.put("roomID", roomId);
            // Without a signed-in user the payload carries only roomID.
            if (me != null) {
                json.put("userID", me.getMyPhoneNumberWebSocket());
                json.put("name", me.getName());
                json.put("avatarURL", me.getWebPhotoUrl());
                json.put("token", me.getChatToken());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject createEmitSendMessage(MessageHelper message) {
        JSONObject json = new JSONObject();
        try {
            json.put("roomID", message.roomID);
            json.put("userID", message.userID);
            json.put("type", message.type);
            json.put("message", message.message);
            json.put("localID", message.localID);
            json.put("created", message.created);
            if (!TextUtils.isEmpty(message.data)) {
                json.put("data", message.data);
            }
            if (message.file != null) {
                // The attachment is written to a string by Jackson and parsed back, so it is
                // nested as a JSON object rather than sent as a quoted string. A serialisation
                // failure lands in the broad catch below, and the keys put before it stay in the
                // payload.
                json.put("file", new JSONObject(mapper.writeValueAsString(message.file)));
            }
            if (message.location != null) {
                json.put("location", new JSONObject(mapper.writeValueAsString(message.location)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * type is 1 while the user types and 0 when the input is cleared.
     */
    public static JSONObject createEmitSendTypingMessage(int type, String roomId) {
        JSONObject json = new JSONObject();
        Me me = GlobalMe.getMe();
        try {
            json.put("roomID", roomId);
            json.put("type", type);
            if (me != null) {
                json.put("userID", me.getMyPhoneNumberWebSocket());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject createEmitOpenMessage(List<String> messageIds) {
        JSONObject json = new JSONObject();
        Me me = GlobalMe.getMe();
        try {
            JSONArray ids = new JSONArray();
            // Ids keep the list's order; an empty list sends an empty messageIDs array.
            for (String id : messageIds) {
                ids.put(id);
            }
            json.put("messageIDs", ids);
            if (me != null) {
                json.put("userID", me.getMyPhoneNumberWebSocket());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
