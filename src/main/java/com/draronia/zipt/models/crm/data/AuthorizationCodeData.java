/*
 * Holds an authorization code together with a redirect value as two public string fields, with no
 * behaviour or checks of its own.
 */
package com.draronia.zipt.models.crm.data;

/**
 * Auth code data
 */
public class AuthorizationCodeData
{


	//-------------------------------------------------------------------------------------------//
	// Fields Area                                                                               //
	//-------------------------------------------------------------------------------------------//


	public String code;
	public String redirect;


}
