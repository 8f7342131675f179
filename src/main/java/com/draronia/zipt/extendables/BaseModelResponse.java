package com.draronia.zipt.extendables;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Envelope of the CRM answers: { "success": true|false, "data": ... }.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseModelResponse {

    public boolean success;
}
