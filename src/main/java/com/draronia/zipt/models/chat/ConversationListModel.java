/*
 * Wraps a ConversationListData payload under a data field, beside the inherited BaseModelChat
 * fields.
 */
package com.draronia.zipt.models.chat;

import com.draronia.zipt.extendables.BaseModelChat;
import com.draronia.zipt.models.chat.data.ConversationListData;

public class ConversationListModel extends BaseModelChat {
    public ConversationListData data;
}
