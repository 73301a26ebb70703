package com.galdenix.android.internal.data.local;

import com.galdenix.android.internal.data.model.HostInfo;

/**
 * Gives the base url for a kind of request ("host", "config", "offer").
 */
public interface EndpointProvider {

    /**
     * The returned HostInfo pairs the requested name with its base url.
     */
    HostInfo getEndpoint(String name);
}
