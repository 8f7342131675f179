package com.draronia.zipt.models.chat;

import com.draronia.zipt.database.models.Message;
import com.draronia.zipt.extendables.BaseModelChat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a room's messages. result is what the server sent; getMessages() holds the same
 * messages as stored in the local database.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetMessagesModel extends BaseModelChat {

    public List<MessageHelper> result;

    @JsonIgnore
    private List<Message> messages = new ArrayList<>();

    public List<Message> getMessages() {
        return messages;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }
}
