/*
 * Response that extends BaseModelResponse and holds a list of ZiptBundle entries in data, ignoring
 * unknown JSON fields.
 */
package com.draronia.zipt.models.crm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draronia.zipt.database.models.ZiptBundle;
import com.draronia.zipt.extendables.BaseModelResponse;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AvailableBundlesResponse extends BaseModelResponse {

	public List<ZiptBundle> data;
}
