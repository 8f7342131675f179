package com.draronia.zipt.extendables;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Envelope of the chat server answers: { "success": 1, "data"|"result": ... }.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseModelChat {

    public int success;
}
