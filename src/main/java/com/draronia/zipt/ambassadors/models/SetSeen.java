/*
 * JSON-bound record with an id, user id, type, creation time, a numeric active value and a list of
 * view counters.
 */
package com.draronia.zipt.ambassadors.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SetSeen {


    public long id;
    public String userId;
    public String type;
    public long createdOn;
    public long active;
    public List<ViewsCounter> viewsCounter;

    public SetSeen() {
    }
}
