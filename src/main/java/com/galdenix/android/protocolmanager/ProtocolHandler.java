/*
 * Marker type for the handlers that ProtocolManager registers and returns.
 */
package com.galdenix.android.protocolmanager;

public interface ProtocolHandler {
}
