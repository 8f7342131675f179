/*
 * One top-up offer with initiator and responder amounts, an id and a best_deal value. The key,
 * value and Google text fields are private, so Jackson binds them through their setters and
 * callers read them through the getters.
 */
package com.draronia.zipt.models.crm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InnerTopUp
{
	public Initiator	initiator;
	public Responder	responder;

	private String topUpKey;
	private double topUpValue;
	private String googleValue;
	private String googleDescription;

	public long		id;

	public double best_deal;

	public String getTopUpKey()
	{
		return topUpKey;
	}

	public void setTopUpKey(String topUpKey)
	{
		this.topUpKey = topUpKey;
	}

	public double getTopUpValue()
	{
		return topUpValue;
	}

	public void setTopUpValue(double topUpValue)
	{
		this.topUpValue = topUpValue;
	}

	public String getGoogleValue()
	{
		return googleValue;
	}

	public void setGoogleValue(String googleValue)
	{
		this.googleValue = googleValue;
	}

	/**
	 * Returns true only when best_deal is exactly 1.0. For example, 0.5 or 2 both return false.
	 */
	public boolean isFeatured()
	{
		return this.best_deal == 1;
	}

	public String getGoogleDescription()
	{
		return googleDescription;
	}

	public void setGoogleDescription(String googleDescription)
	{
		this.googleDescription = googleDescription;
	}
}
