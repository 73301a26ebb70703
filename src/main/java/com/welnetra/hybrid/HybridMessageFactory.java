package com.welnetra.hybrid;

/**
 * Implementations pick the HybridMessage subclass and so the scheme accepted.
 */
public interface HybridMessageFactory {
    /**
     * Parses a url.
     * @param url a URL string.
     * @return the parsed HybridMessage.
     */
    HybridMessage create(String url);
}
