/*
 * Models the current user's profile: identity, contact details, balance, tokens, bonus, bundles
 * and preferences, mostly as raw strings, with unknown JSON keys ignored. Two helpers turn string
 * fields into typed values, one reading the auto top-up flag, the other converting the stored
 * birth date to a long.
 */
package com.draronia.zipt.models.crm.value;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draronia.zipt.database.models.ZiptBundle;
import com.draronia.zipt.models.crm.Bonus;
import com.draronia.zipt.models.crm.data.ImageDetailsWeb;

import java.util.List;

/**
 * Me value
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MeValue
{
	//-------------------------------------------------------------------------------------------//
	// Fields Area                                                                               //
	//-------------------------------------------------------------------------------------------//
	public String email;
	public ImageDetailsWeb images;
	public String id;
	public String name;
	public String balance;
	public String createdOn;
	public String phoneNumber;
	public String username;
	public String type;
	public String chatToken;
	public Bonus bonus;
	public List<String> ambassadors;
	public String pushToken;
	public String dateOfBirth;
	public String nationality;
	public String gender;
	public String isAutoTop;
	public String myAutoTopValue;
	public ZiptBundle bundles;
	public String ambassadorsNotifications;


	//-------------------------------------------------------------------------------------------//
	// Method Area                                                                               //
	//-------------------------------------------------------------------------------------------//


	public boolean isAutoTopOn()
	{
		// Calling equals on the literal means a null isAutoTop yields false instead of throwing;
		// "0", "true" or an empty string also give false.
		return "1".equals(isAutoTop);
	}

	public long getMyDateOfBirth()
	{
		// Null or empty gives 0; otherwise the text is parsed as a decimal long, so "631152000000"
		// becomes 631152000000, while non-numeric text throws NumberFormatException.
		return TextUtils.isEmpty(dateOfBirth) ? 0 : Long.valueOf(dateOfBirth);
	}


}
