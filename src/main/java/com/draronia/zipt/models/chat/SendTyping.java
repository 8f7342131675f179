/*
 * Holds a user id, a room id, the UserChat and an integer type code.
 */
package com.draronia.zipt.models.chat;

public class SendTyping {

    public String userID;
    public String roomID;
    public UserChat user;
    public int type;

}
