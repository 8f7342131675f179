/*
 * Jackson target for a reply with only an ok flag, skipping unknown JSON fields.
 */
package com.draronia.zipt.models.chat.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConversationDefaultData {

    public boolean ok;
}
