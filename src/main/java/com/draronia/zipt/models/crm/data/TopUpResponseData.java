package com.draronia.zipt.models.crm.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draronia.zipt.models.crm.TopUpResponse;

/**
 * This class is Top up Response Data
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TopUpResponseData
{

	//-------------------------------------------------------------------------------------------//
	// Fields Area                                                                               //
	//-------------------------------------------------------------------------------------------//


	public TopUpResponse data;


}
