/*
 * Wraps a user profile in value alongside a cas string, skipping unknown JSON keys.
 */
package com.draronia.zipt.models.crm.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draronia.zipt.models.crm.value.MeValue;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MeApiData
{
	public MeValue value;
	public String cas;
}
