/*
 * Unchecked exception with a fixed message for a missing title view.
 */
package com.lorlato.android.ui.supertooltips.exception;

public class NoTitleViewRuntimeException extends RuntimeException {

    public NoTitleViewRuntimeException() {
        super("No title View found. Are you sure it exists?");
    }
    
}
