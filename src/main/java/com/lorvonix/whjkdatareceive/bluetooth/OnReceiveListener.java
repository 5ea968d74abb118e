/*
 * Callback for each parsed packet's two identifying strings and for connection shutdown.
 */
package com.lorvonix.whjkdatareceive.bluetooth;

public interface OnReceiveListener {

    void onDataReceived(String name, String number);

    void onClosed();
}
