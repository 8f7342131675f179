/*
 * Response that extends BaseModelResponse and holds a list of Rate entries in data, ignoring
 * unknown JSON fields.
 */
package com.draronia.zipt.models.crm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draronia.zipt.database.models.Rate;
import com.draronia.zipt.extendables.BaseModelResponse;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetRatesResponse extends BaseModelResponse
{
	public List<Rate> data;
}
