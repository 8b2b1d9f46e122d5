/*
 * Checked exception carrying only a message string.
 */
package com.alrirex.android;

public class AlriRexException extends Exception {
    public AlriRexException(String message) {
        super(message);
    }
}
