/*
 * Pairs an optional question and a news item into one entry parsed from JSON.
 */
package com.draronia.zipt.ambassadors.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Holds news and Question objects.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class Discover {

    public Question question;
    public News news;

    public Discover() {
    }
}
