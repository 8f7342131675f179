/*
 * Wraps a ChatLogin under a result field beside the inherited BaseModelChat fields, with a
 * toString that tolerates a null result.
 */
package com.draronia.zipt.models.chat;

import com.draronia.zipt.extendables.BaseModelChat;

public class ChatLoginResponse extends BaseModelChat {

    public ChatLogin result;

    @Override
    public String toString() {
        return "ChatLoginResponse{" +
                "result=" + (result != null ? result.toString() : "null") +
                '}';
    }
}
