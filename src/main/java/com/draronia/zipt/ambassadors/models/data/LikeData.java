/*
 * Wraps a single Like as the data payload of a BaseModelResponse.
 */
package com.draronia.zipt.ambassadors.models.data;

import com.draronia.zipt.ambassadors.models.Like;
import com.draronia.zipt.extendables.BaseModelResponse;

public class LikeData extends BaseModelResponse {

    public Like data;

    public LikeData() {
    }
}
