/*
 * Wraps a ConversationDefaultData payload under a data field on top of BaseModelChat.
 */
package com.draronia.zipt.models.chat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draronia.zipt.extendables.BaseModelChat;
import com.draronia.zipt.models.chat.data.ConversationDefaultData;

/**
 * Unknown JSON properties are ignored during Jackson deserialization rather than raising an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConversationDefaultModel extends BaseModelChat {

    public ConversationDefaultData data;

}
