/*
 * Holds the reply to a code check: event id, status, price, currency and error text as strings,
 * ignoring unknown JSON keys.
 */
package com.draronia.zipt.models.nexmo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Nexmo Verify Check
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NexmoVerifyCheck
{


	//-------------------------------------------------------------------------------------------//
	// Fields Area                                                                               //
	//-------------------------------------------------------------------------------------------//


	public String event_id;
	public String status;
	/**
	 * Price is text, so it must be parsed before arithmetic and read together with currency.
	 */
	public String price;
	public String currency;
	public String error_text;


	//-------------------------------------------------------------------------------------------//
	// Override Methods Area                                                                     //
	//-------------------------------------------------------------------------------------------//


	@Override
	public String toString()
	{
		// Lists all five fields in single quotes, with null fields shown as null, for example
		// event_id='e1', status='0'.
		return "NexmoVerify{" + "event_id='" + event_id + '\'' + ", status='" + status + '\'' + ", price='" + price + '\'' + ", currency='" + currency + '\'' + ", error_text='" + error_text + '\'' + '}';
	}
}
