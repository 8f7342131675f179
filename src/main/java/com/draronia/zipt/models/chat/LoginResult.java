/*
 * Holds a token and its UserChat, with the BaseModelChat fields inherited.
 */
package com.draronia.zipt.models.chat;

import com.draronia.zipt.extendables.BaseModelChat;

public class LoginResult extends BaseModelChat {

    public String token;
    public UserChat user;

}
