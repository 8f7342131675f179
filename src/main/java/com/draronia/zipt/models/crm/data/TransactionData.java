/*
 * Flat record of one payment transaction linking a user, an amount and a processor id and status;
 * every field, numeric-looking ones included, is a String, and unrecognised JSON properties are
 * ignored.
 */
package com.draronia.zipt.models.crm.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * This class is Brain Tree Transaction Data inside Brain Tree Transaction
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TransactionData
{
	//-------------------------------------------------------------------------------------------//
	// Fields Area                                                                               //
	//-------------------------------------------------------------------------------------------//


	public String id;
	public String userId;
	public String userPhonenumber;
	public String transaction_type;
	public String type;
	/**
	 * Kept as text, so cost and absoluteAmount must be parsed by callers before any arithmetic.
	 */
	public String cost;
	public String absoluteAmount;
	public String source;
	public String active;
	public String createdOn;
	public String brainTreeId;
	public String brainTreeStatus;


}
