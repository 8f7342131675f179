package com.draronia.zipt.models.crm.data;

/**
 * Web Contacts Sync Data
 */
public class WebContactsSyncData
{
	/**
	 * Not marked to ignore unknown JSON properties, unlike MeValue.
	 */
	public String phoneNumber;
	public ImageDetailsWeb images;
}
