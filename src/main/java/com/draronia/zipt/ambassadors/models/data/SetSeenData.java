/*
 * Wraps a single SetSeen record as the data payload of a BaseModelResponse.
 */
package com.draronia.zipt.ambassadors.models.data;

import com.draronia.zipt.ambassadors.models.SetSeen;
import com.draronia.zipt.extendables.BaseModelResponse;

public class SetSeenData extends BaseModelResponse {

    public SetSeen data;

    public SetSeenData() {
    }
}
