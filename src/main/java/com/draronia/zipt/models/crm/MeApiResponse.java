/*
 * Response that extends BaseModelResponse and holds a MeValue in data.
 */
package com.draronia.zipt.models.crm;

import com.draronia.zipt.extendables.BaseModelResponse;
import com.draronia.zipt.models.crm.value.MeValue;

public class MeApiResponse extends BaseModelResponse
{
	public MeValue data;
}
