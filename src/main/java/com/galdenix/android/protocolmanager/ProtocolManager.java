/*
 * Keeps a process-wide registry of protocol handlers, keyed first by name and then by priority
 * level. getProtocol hands back the highest-priority handler for a key, trying "Preferred", then
 * "Normal", then "Default". Registration accepts only keys it knows and checks the handler's type
 * for each.
 */
package com.galdenix.android.protocolmanager;

import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import java.util.Map;

public class ProtocolManager {
    /**
     * The outer key is the protocol name and the inner key is the level. A later register call at
     * the same level replaces the earlier handler.
     */
    private Map<String, Map<String, ProtocolHandler>> protocols;

    private static volatile ProtocolManager instance = null;
    private ProtocolManager() {
    }

    /**
     * Double-checked locking on a volatile field; the map is assigned before the instance is
     * published.
     */
    public static ProtocolManager getInstance() {
        if (instance == null) {
            synchronized (ProtocolManager.class) {
                if (instance == null) {
                    ProtocolManager manager = new ProtocolManager();
                    manager.protocols = new ArrayMap<>();
                    instance = manager;
                }
            }
        }
        return instance;
    }

    @Nullable
    public ProtocolHandler getProtocol(String key) {
        Map<String, ProtocolHandler> protocolMap = protocols.get(key);
        if (protocolMap == null) {
            return null;
        }
        ProtocolHandler handler = protocolMap.get("Preferred");
        if (handler == null) {
            handler = protocolMap.get("Normal");
        }

        if (handler == null) {
            handler = protocolMap.get("Default");
        }
        return handler;
    }

    public void register(String key, ProtocolHandler handler) {
        register(key, handler, "Default");
    }

    /**
     * A null level is stored as "Normal", whereas the two-argument overload uses "Default". Levels
     * other than the three that getProtocol reads are stored but never returned.
     */
    public void register(String key, ProtocolHandler handler, String level) {
        if (key == null || handler == null) {
            return;
        }

        if (level == null) {
            level = "Normal";
        }
        boolean ret = false;
        // Only "TDImageProtocolKey" with an IimageLoader handler is accepted. Any other key or
        // handler type is dropped without error.
        switch (key) {
            case "TDImageProtocolKey":
                ret = handler instanceof IimageLoader;
                break;
            default:
                break;
        }
        if (ret) {
            Map<String, ProtocolHandler> protocolMap = protocols.get(key);
            if (protocolMap == null) {
                protocolMap = new ArrayMap<>();
            }
            protocolMap.put(level, handler);
            protocols.put(key, protocolMap);
        }
    }
}
