/*
 * Initiator-side figures: an amount, a whole-number percentage, an allowed amount and allowed
 * times.
 */
package com.draronia.zipt.models.crm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Initiator
{
	public double amount;
	public long amountPercentage;
	public double allowedAmount;
	public double allowedTimes;
}
