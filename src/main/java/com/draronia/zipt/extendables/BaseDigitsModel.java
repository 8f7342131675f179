package com.draronia.zipt.extendables;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Base of the Digits answers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseDigitsModel {
}
