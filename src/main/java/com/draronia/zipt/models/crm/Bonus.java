/*
 * Bonus entry for a phone number and type, with a creation time and nested Branch and Supersonic
 * bonus lists.
 */
package com.draronia.zipt.models.crm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Bonus {
	public String phoneNumber;
	public String type;

	public long		createdOn;
	public Branch	branch;
	public Supersonic supersonic;
}
