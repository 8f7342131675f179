/*
 * Wraps a CreateConversationData payload under a data field, beside the inherited BaseModelChat
 * fields.
 */
package com.draronia.zipt.models.chat;

import com.draronia.zipt.extendables.BaseModelChat;
import com.draronia.zipt.models.chat.data.CreateConversationData;

public class CreateConversationModel extends BaseModelChat {
    public CreateConversationData data;
}
