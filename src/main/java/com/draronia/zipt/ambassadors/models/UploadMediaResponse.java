/*
 * JSON-bound holder for a single integer id; unknown keys are ignored.
 */
package com.draronia.zipt.ambassadors.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadMediaResponse {

    public int id;

    public UploadMediaResponse() {

    }
}
