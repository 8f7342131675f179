/*
 * Wraps one list of BranchBonus events under the events key and ignores other fields.
 */
package com.draronia.zipt.models.crm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Supersonic {
	public ArrayList<BranchBonus> events;
}
