/*
 * Groups BranchBonus lists with one field per JSON key: custom_register, login_loyalty, six top_up
 * slots, three tier top-ups and first_bundle. Field names must match the JSON keys exactly, keys
 * not declared here are ignored, and absent keys leave the field null.
 */
package com.draronia.zipt.models.crm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Branch {
	public ArrayList<BranchBonus> custom_register;

	public ArrayList<BranchBonus> login_loyalty;

	public ArrayList<BranchBonus> top_up_1;

	public ArrayList<BranchBonus> top_up_2;

	public ArrayList<BranchBonus> top_up_3;

	public ArrayList<BranchBonus> top_up_4;

	public ArrayList<BranchBonus> top_up_5;

	public ArrayList<BranchBonus> top_up_6;

	public ArrayList<BranchBonus> first_tier_topup;

	public ArrayList<BranchBonus> second_tier_topup;

	public ArrayList<BranchBonus> third_tier_topup;

	public ArrayList<BranchBonus> first_bundle;
}
