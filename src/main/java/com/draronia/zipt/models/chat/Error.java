/*
 * Holds an integer error code, its message text and a retry flag.
 */
package com.draronia.zipt.models.chat;

public class Error {

    public int code;
    public String message;
    public boolean retry;

}
