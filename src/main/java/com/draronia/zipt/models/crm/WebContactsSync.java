/*
 * Response that extends BaseModelResponse and holds a list of WebContactsSyncData entries in data.
 */
package com.draronia.zipt.models.crm;

import com.draronia.zipt.extendables.BaseModelResponse;
import com.draronia.zipt.models.crm.data.WebContactsSyncData;

import java.util.List;

public class WebContactsSync extends BaseModelResponse {
    public List<WebContactsSyncData> data;
}
