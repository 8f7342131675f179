/*
 * Jackson target for a reply with an ok flag and a list of ChatHelper conversations, skipping
 * unknown JSON fields.
 */
package com.draronia.zipt.models.chat.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draronia.zipt.models.chat.value.ChatHelper;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConversationListData {

    public boolean ok;
    /**
     * Stays null when the JSON has no conversations key.
     */
    public List<ChatHelper> conversations;
}
