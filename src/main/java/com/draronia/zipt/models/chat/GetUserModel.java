/*
 * Wraps a list of UserChat entries under a result field.
 */
package com.draronia.zipt.models.chat;

import com.draronia.zipt.extendables.BaseModelChat;

import java.util.List;

public class GetUserModel extends BaseModelChat {

    public List<UserChat> result;

}
