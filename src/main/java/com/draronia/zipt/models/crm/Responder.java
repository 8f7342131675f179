/*
 * Responder-side top-up figures: amount, allowed amount and allowed times, all stored as doubles.
 */
package com.draronia.zipt.models.crm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Responder
{
	public double amount;
	public double allowedAmount;
	public double allowedTimes;
}
