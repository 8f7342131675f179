/*
 * Holds an OAuth token and secret with the user id, screen name and expiry string for a session.
 */
package com.draronia.zipt.models.digits;

import com.draronia.zipt.extendables.BaseDigitsModel;

public class DigitsSession extends BaseDigitsModel
{
	public String oauth_token_secret;
	public String oauth_token;
	public String user_id;
	public String x_auth_expires;
	public String screen_name;
}
