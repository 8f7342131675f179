/*
 * Holds one configuration flag telling whether voice delivery is enabled.
 */
package com.draronia.zipt.models.digits;

import com.draronia.zipt.extendables.BaseModelResponse;

/**
 * Digits Config Model
 */

public class DigitsConfig extends BaseModelResponse
{
	public boolean voice_enabled;
}
