/*
 * Checked exception built from a message string alone, without a cause.
 */
package com.lorvonix.whjkdatareceive.exception;

public final class ParseException extends Exception {
    public ParseException(String msg) {
        super(msg);
    }
}
