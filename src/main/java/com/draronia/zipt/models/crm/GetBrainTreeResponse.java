/*
 * Response that extends BaseModelResponse and carries a BrainTreeClientToken in its data field.
 */
package com.draronia.zipt.models.crm;

import com.draronia.zipt.extendables.BaseModelResponse;
import com.draronia.zipt.models.crm.data.BrainTreeClientToken;

public class GetBrainTreeResponse extends BaseModelResponse {

    public BrainTreeClientToken data;
}
