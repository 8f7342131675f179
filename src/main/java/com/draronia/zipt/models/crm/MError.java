/*
 * Error body that carries only a message string and ignores other JSON fields.
 */
package com.draronia.zipt.models.crm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MError
{
	public String message;
}
