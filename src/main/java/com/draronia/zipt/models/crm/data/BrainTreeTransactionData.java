/*
 * Pairs a user profile (MeValue) with one transaction record (TransactionData) in a single object;
 * both public fields stay null until assigned.
 */
package com.draronia.zipt.models.crm.data;

import com.draronia.zipt.models.crm.value.MeValue;

/**
 * This class is Brain Tree Transaction Data
 */
public class BrainTreeTransactionData
{

	//-------------------------------------------------------------------------------------------//
	// Fields Area                                                                               //
	//-------------------------------------------------------------------------------------------//


	public MeValue user;
	public TransactionData transaction;


}
