/*
 * Carries a token response: access and refresh tokens, their type and a lifetime, named to match
 * snake_case keys.
 */
package com.draronia.zipt.models.crm.data;

/**
 * Credentials Verification data
 */
public class CredentialsVerificationData
{


	//-------------------------------------------------------------------------------------------//
	// Fields Area                                                                               //
	//-------------------------------------------------------------------------------------------//


	public String access_token;
	public String token_type;
	public String refresh_token;
	/**
	 * Primitive int, so it reads 0 when never set rather than null.
	 */
	public int expires_in;


}
