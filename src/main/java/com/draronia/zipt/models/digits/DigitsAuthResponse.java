/*
 * Captures a login verification request's cause, user, request id, type and URL, plus the phone
 * number, as snake_case strings.
 */
package com.draronia.zipt.models.digits;

import com.draronia.zipt.extendables.BaseDigitsModel;

public class DigitsAuthResponse extends BaseDigitsModel
{
	public String login_verification_request_cause;
	public String login_verification_user_id;
	public String login_verification_request_id;
	public String login_verification_request_type;
	public String login_verification_request_url;
	public String phone_number ;
}
