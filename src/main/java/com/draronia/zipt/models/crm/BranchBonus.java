/*
 * One bonus event with initiator and responder strings, a float amount, a creation time and an
 * event name.
 */
package com.draronia.zipt.models.crm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BranchBonus {
	public String initiator;
	public String responder;
	public float	amount;
	public long		created;
	public String event;
}
