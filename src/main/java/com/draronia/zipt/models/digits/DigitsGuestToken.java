/*
 * Wraps a guest token string so the object can be used directly where text is built.
 */
package com.draronia.zipt.models.digits;

import com.draronia.zipt.extendables.BaseDigitsModel;

public class DigitsGuestToken extends BaseDigitsModel
{
	public String guest_token;


	//-------------------------------------------------------------------------------------------//
	// Override Methods Area                                                                     //
	//-------------------------------------------------------------------------------------------//

	@Override
	public String toString()
	{
		// Returns the raw token alone, so concatenation yields just its value, or null if never
		// set.
		return guest_token;
	}
}
