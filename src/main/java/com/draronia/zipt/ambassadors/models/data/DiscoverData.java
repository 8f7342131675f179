/*
 * Wraps a list of discover entries as the data payload of a BaseModelResponse.
 */
package com.draronia.zipt.ambassadors.models.data;

import com.draronia.zipt.ambassadors.models.Discover;
import com.draronia.zipt.extendables.BaseModelResponse;

import java.util.List;

public class DiscoverData extends BaseModelResponse {

    public List<Discover> data;

    public DiscoverData() {
    }

}
