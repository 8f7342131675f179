/*
 * Carries a batch of MessageHelper entries, an ok flag and the id of the last deleted message;
 * unknown JSON keys are ignored.
 */
package com.draronia.zipt.models.chat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetNewMessagesResult {

    public List<MessageHelper> messages;
    public boolean ok;
    public String lastDeletedMessageId;

}
