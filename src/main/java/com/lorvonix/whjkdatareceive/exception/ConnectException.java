/*
 * Checked exception holding just a message string and no cause.
 */
package com.lorvonix.whjkdatareceive.exception;

public final class ConnectException extends Exception {
    public ConnectException(String msg) {
        super(msg);
    }
}
