/*
 * JSON-bound question record with its own id, user and ambassador ids, question text, upload id,
 * creation time, type and an integer active flag.
 */
package com.draronia.zipt.ambassadors.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PostQuestionResponse {

    public int id;
    public int userId;
    public int ambassadorId;
    public String question;
    public String uploadId;
    public long createdOn;
    public String type;
    public int active;

    public PostQuestionResponse() {
    }

}
