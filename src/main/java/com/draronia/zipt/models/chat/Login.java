/*
 * Wraps a LoginResult under a result field on top of BaseModelChat.
 */
package com.draronia.zipt.models.chat;

import com.draronia.zipt.extendables.BaseModelChat;

public class Login extends BaseModelChat {

    public LoginResult result;

}
