/*
 * Describes an uploaded file by its id and image links, ignoring unknown JSON properties.
 */
package com.draronia.zipt.models.crm.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FileUploadData
{
	public ImageDetailsWeb images;
	public String id;
}
