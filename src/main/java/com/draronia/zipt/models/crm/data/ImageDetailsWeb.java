/*
 * Holds one string for an image's original version, reused by several models.
 */
package com.draronia.zipt.models.crm.data;

public class ImageDetailsWeb
{
	public String original;
}
