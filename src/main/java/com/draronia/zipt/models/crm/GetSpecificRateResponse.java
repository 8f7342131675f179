/*
 * Like the rate list response, but data holds a single Rate. Unknown JSON fields are skipped.
 */
package com.draronia.zipt.models.crm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draronia.zipt.database.models.Rate;
import com.draronia.zipt.extendables.BaseModelResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetSpecificRateResponse extends BaseModelResponse {
	public Rate data;

}
