/*
 * Response that extends BaseModelResponse and carries a BrainTreeTransactionData payload in its
 * data field.
 */
package com.draronia.zipt.models.crm;

import com.draronia.zipt.extendables.BaseModelResponse;
import com.draronia.zipt.models.crm.data.BrainTreeTransactionData;

public class BrainTreeTransactionResponse extends BaseModelResponse {

	public BrainTreeTransactionData data;
}
