/*
 * Holds an ok flag and one ChatHelper conversation, filled by matching public field names.
 */
package com.draronia.zipt.models.chat.data;

import com.draronia.zipt.models.chat.value.ChatHelper;

public class CreateConversationData {

    public boolean ok;
    public ChatHelper conversation;

}
