/*
 * Holds an access token and its token type as public strings.
 */
package com.draronia.zipt.models.digits;

import com.draronia.zipt.extendables.BaseDigitsModel;

public class DigitsAccessToken extends BaseDigitsModel
{
	public String access_token;
	public String token_type;
}
