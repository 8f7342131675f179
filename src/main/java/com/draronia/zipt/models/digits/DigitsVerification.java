/*
 * Carries a verification result: whether the phone still needs verifying, account ids and creation
 * time, a suspended flag, and a new account's OAuth token and secret. Only the two OAuth fields
 * have getter and setter pairs, and these read and write the public fields directly.
 */
package com.draronia.zipt.models.digits;

import com.draronia.zipt.extendables.BaseDigitsModel;

/**
 * Digits Verification Response from Verify Numbers
 */

public class DigitsVerification extends BaseDigitsModel
{


	//-------------------------------------------------------------------------------------------//
	// Fields Area                                                                               //
	//-------------------------------------------------------------------------------------------//


	public boolean needs_phone_verification;
	public String id;
	public String id_str;
	public String created_at;
	public String twitterNewAccountOauthAccessToken;
	public String twitterNewAccountOauthSecret;
	/**
	 * Primitive booleans such as this and needs_phone_verification read false when never set.
	 */
	public boolean suspended;


	public String getTwitterNewAccountOauthAccessToken()
	{
		return twitterNewAccountOauthAccessToken;
	}

	public void setTwitterNewAccountOauthAccessToken(String twitterNewAccountOauthAccessToken)
	{
		this.twitterNewAccountOauthAccessToken = twitterNewAccountOauthAccessToken;
	}

	public String getTwitterNewAccountOauthSecret()
	{
		return twitterNewAccountOauthSecret;
	}

	public void setTwitterNewAccountOauthSecret(String twitterNewAccountOauthSecret)
	{
		this.twitterNewAccountOauthSecret = twitterNewAccountOauthSecret;
	}


}
