package com.draronia.zipt.database.models;

import com.draronia.zipt.extendables.BaseModelDatabase;

/**
 * Membership of one chat-server user in a room. phoneNumberId is "+" followed by the digits, the
 * form kept in Numbers.number, so members join to the phone book.
 */
public class ChatMember extends BaseModelDatabase {

    long id;
    String roomId;
    String phoneNumberId;
    String name;
    String avatar;
    /**
     * The user's id on the chat server.
     */
    String userId;

    public ChatMember() {
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setPhoneNumberId(String phoneNumberId) {
        this.phoneNumberId = phoneNumberId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
