/*
 * Holds up to six InnerTopUp offers in the fixed fields top_up_1 to top_up_6. Any key absent from
 * the JSON stays null.
 */
package com.draronia.zipt.models.crm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TopUpResponse
{
	public InnerTopUp	top_up_1;
	public InnerTopUp	top_up_2;
	public InnerTopUp	top_up_3;
	public InnerTopUp	top_up_4;
	public InnerTopUp	top_up_5;
	public InnerTopUp	top_up_6;
}
