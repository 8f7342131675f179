/*
 * Holds a list of strings under users and nothing else.
 */
package com.draronia.zipt.models.chat;

import java.util.List;

public class UserRemoved {

    public List<String> users;

}
