/*
 * Plain JSON-bound comment entry with an author, text, an image and a creation time; unknown JSON
 * keys are ignored.
 */
package com.draronia.zipt.ambassadors.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment {
    public String image;
    public String comment;
    public long createdOn;
    public String author;

    public Comment() {
    }

    public String getAuthor() {
        return author;
    }

    public String getComment() {
        return comment;
    }

}
