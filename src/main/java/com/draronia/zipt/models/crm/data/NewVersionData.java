/*
 * Describes an available update: dialog title, text, button labels and version strings, ignoring
 * unknown JSON keys.
 */
package com.draronia.zipt.models.crm.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * New Version Data
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewVersionData
{
	public String updateTitle;
	public String updateText;
	public String continueButton;
	public String upgradeButton;
	/**
	 * An int flag rather than a boolean, reading 0 when absent.
	 */
	public int forced;
	public String version;
	public String buildVersion;
}
