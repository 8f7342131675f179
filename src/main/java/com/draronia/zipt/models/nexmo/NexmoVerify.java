/*
 * Holds the reply to a verification request: its request id, a status string and any error text,
 * ignoring unknown JSON keys, and renders all three as text.
 */
package com.draronia.zipt.models.nexmo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Nexmo Verify
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NexmoVerify
{


	//-------------------------------------------------------------------------------------------//
	// Fields Area                                                                               //
	//-------------------------------------------------------------------------------------------//


	public String request_id;
	public String status;
	public String error_text;


	//-------------------------------------------------------------------------------------------//
	// Override Methods Area                                                                     //
	//-------------------------------------------------------------------------------------------//


	@Override
	public String toString()
	{
		// Builds text like NexmoVerify{request_id='abc', status='0', error_text='null'}; a null
		// field prints as the word null inside the quotes.
		return "NexmoVerify{" + "request_id='" + request_id + '\'' + ", status='" + status + '\'' + ", error_text='" + error_text + '\'' + '}';
	}
}
