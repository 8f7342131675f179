/*
 * Response that extends BaseModelResponse and holds a list of FileUploadData entries in data.
 */
package com.draronia.zipt.models.crm;

import com.draronia.zipt.extendables.BaseModelResponse;
import com.draronia.zipt.models.crm.data.FileUploadData;

import java.util.List;

public class FileUploadResponse extends BaseModelResponse{
    public List<FileUploadData> data;
}
