/*
 * Represents an error reply as an int code and a text message, both held in private fields.
 */
package com.draronia.zipt.models.digits;

import com.draronia.zipt.extendables.BaseModelResponse;

/**
 * Digits Error Response from Verify Numbers
 */

public class DigitsError extends BaseModelResponse
{


	//-------------------------------------------------------------------------------------------//
	// Fields Area                                                                               //
	//-------------------------------------------------------------------------------------------//


	private int code;
	private String message;
}
