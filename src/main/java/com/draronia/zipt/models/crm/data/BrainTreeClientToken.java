package com.draronia.zipt.models.crm.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * This class is Brain Tree Client Token
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BrainTreeClientToken
{


	//-------------------------------------------------------------------------------------------//
	// Fields Area                                                                               //
	//-------------------------------------------------------------------------------------------//


	public String clientToken;


}
