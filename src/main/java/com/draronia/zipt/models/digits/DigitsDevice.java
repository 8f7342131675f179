/*
 * Describes a registered device: numeric id, owning user and phone number, registration id, opt-in
 * method and state.
 */
package com.draronia.zipt.models.digits;

import com.draronia.zipt.extendables.BaseDigitsModel;

public class DigitsDevice extends BaseDigitsModel
{
	public String reference_id;
	public long device_id;
	public String user_id;
	public String phone_number;
	public String opt_in_method_used;
	public String registration_id;
	public String state;
}
