/*
 * JSON-bound like state: a liked flag, a like count kept as text, and an id.
 */
package com.draronia.zipt.ambassadors.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Like {

    public boolean liked;
    public String likeCount;
    public String id;

    public Like() {
    }
}
