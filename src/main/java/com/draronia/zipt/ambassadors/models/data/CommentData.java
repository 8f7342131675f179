/*
 * Wraps a list of comments as the data payload of a BaseModelResponse.
 */
package com.draronia.zipt.ambassadors.models.data;

import com.draronia.zipt.ambassadors.models.Comment;
import com.draronia.zipt.extendables.BaseModelResponse;

import java.util.List;

public class CommentData extends BaseModelResponse {

    public List<Comment> data;

    public CommentData() {
    }
}
