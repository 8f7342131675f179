/*
 * Wraps a single Ambassador as the data payload of a BaseModelResponse.
 */
package com.draronia.zipt.ambassadors.models.data;

import com.draronia.zipt.ambassadors.models.Ambassador;
import com.draronia.zipt.extendables.BaseModelResponse;

public class AmbassadorData extends BaseModelResponse {

    public Ambassador data;

    public AmbassadorData() {
    }
}
