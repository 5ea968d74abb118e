/*
 * Checked exception carrying a message string and no underlying cause.
 */
package com.lorvonix.whjkdatareceive.exception;

public final class StorageException extends Exception {
    public StorageException(String msg) {
        super(msg);
    }
}
