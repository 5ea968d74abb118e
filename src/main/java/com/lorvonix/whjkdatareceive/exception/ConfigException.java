/*
 * Checked exception that carries only a message string, with no cause.
 */
package com.lorvonix.whjkdatareceive.exception;

public final class ConfigException extends Exception {
    public ConfigException(String msg) {
        super(msg);
    }
}
