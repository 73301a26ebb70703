package com.galdenix.android.hybrid.jsbridge.core;

/**
 * Handles one JSON command sent by a page; the reply, if any, goes to the callback.
 */
public interface BridgeHandler {
    /**
     * Implementations answer through function; data is the command's JSON text.
     */
    void handler(String data, CallBackFunction function);
}
