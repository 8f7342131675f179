/*
 * Response that extends BaseModelResponse and holds an AuthorizationCodeData payload in data,
 * skipping unknown JSON fields.
 */
package com.draronia.zipt.models.crm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draronia.zipt.extendables.BaseModelResponse;
import com.draronia.zipt.models.crm.data.AuthorizationCodeData;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthorizationCode extends BaseModelResponse {
	public AuthorizationCodeData	data;
}
