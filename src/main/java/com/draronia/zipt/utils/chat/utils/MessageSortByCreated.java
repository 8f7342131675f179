/*
 * Comparator for ascending creation time.
 */
package com.draronia.zipt.utils.chat.utils;

import com.draronia.zipt.database.models.Message;

import java.util.Comparator;

/**
 * Orders messages oldest first.
 */
public class MessageSortByCreated implements Comparator<Message> {

    @Override
    public int compare(Message first, Message second) {
        long a = first.getCreated();
        long b = second.getCreated();
        // Compares instead of subtracting, so a large gap between two longs cannot overflow an int
        // result.
        return a < b ? -1 : (a == b ? 0 : 1);
    }
}
