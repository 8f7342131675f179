/*
 * Wraps a single UploadMediaResponse as the data payload of a BaseModelResponse.
 */
package com.draronia.zipt.ambassadors.models.data;

import com.draronia.zipt.ambassadors.models.UploadMediaResponse;
import com.draronia.zipt.extendables.BaseModelResponse;

public class UploadMediaResponseData extends BaseModelResponse {

    public UploadMediaResponse data;

    public UploadMediaResponseData() {

    }
}
