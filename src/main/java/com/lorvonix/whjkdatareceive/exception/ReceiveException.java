/*
 * Checked exception that stores only a message, with no cause attached.
 */
package com.lorvonix.whjkdatareceive.exception;

public final class ReceiveException extends Exception {
    public ReceiveException(String msg) {
        super(msg);
    }
}
