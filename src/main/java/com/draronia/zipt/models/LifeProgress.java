/*
 * Holds two lines of text and an integer progress value. All three are public fields set in the
 * constructor, and any caller can change them later.
 */
package com.draronia.zipt.models;

public class LifeProgress {

    public String primaryText;
    public String secondaryText;
    public int progressNum;

    public LifeProgress(String primaryText, String secondaryText, int progressNum) {
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.progressNum = progressNum;
    }

}
