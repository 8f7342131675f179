/*
 * Wraps a single PostQuestionResponse as the data payload of a BaseModelResponse.
 */
package com.draronia.zipt.ambassadors.models.data;

import com.draronia.zipt.ambassadors.models.PostQuestionResponse;
import com.draronia.zipt.extendables.BaseModelResponse;

public class PostQuestionResponseData extends BaseModelResponse {

    public PostQuestionResponse data;

    public PostQuestionResponseData() {
    }

}
