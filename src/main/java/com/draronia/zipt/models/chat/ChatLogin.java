/*
 * Pairs a chat token with its UserChat and prints both in toString, showing "null" when there is
 * no user.
 */
package com.draronia.zipt.models.chat;

import com.draronia.zipt.extendables.BaseModelChat;

public class ChatLogin extends BaseModelChat {

    public String token;
    public UserChat user;

    @Override
    public String toString() {
        return "ChatLogin{" +
                "token='" + token + '\'' +
                ", user=" + (user != null ? user.toString() : "null") +
                '}';
    }
}
