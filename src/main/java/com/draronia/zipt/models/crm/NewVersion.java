/*
 * Response that extends BaseModelResponse and holds a NewVersionData payload, skipping unknown
 * JSON fields.
 */
package com.draronia.zipt.models.crm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draronia.zipt.extendables.BaseModelResponse;
import com.draronia.zipt.models.crm.data.NewVersionData;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewVersion extends BaseModelResponse {
	public NewVersionData	data;
}
