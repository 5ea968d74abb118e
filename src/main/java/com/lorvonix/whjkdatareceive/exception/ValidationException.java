/*
 * Checked exception whose only content is a message string, no cause.
 */
package com.lorvonix.whjkdatareceive.exception;

public final class ValidationException extends Exception {
    public ValidationException(String msg) {
        super(msg);
    }
}
