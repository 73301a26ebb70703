/*
 * Pairs a page URL with the list of resource URLs to preload for it, and gives value equality over
 * both. PreloadManager relies on this equality to skip queued duplicates. The list reference is
 * stored as given.
 */
package com.galdenix.android.hybrid.preload;

import java.util.List;

public class PreloadRequest {
    private final String url;
    private final List<String> urls;

    public PreloadRequest(String url, List<String> urls) {
        this.url = url;
        this.urls = urls;
    }

    public String getUrl() {
        return this.url;
    }

    public List<String> getUrls() {
        return this.urls;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (!(object instanceof PreloadRequest)) {
            return false;
        }

        PreloadRequest request = (PreloadRequest) object;

        // Two null page URLs count as equal; one null and one non-null do not.
        if (getUrl() != null ? !getUrl().equals(request.getUrl()) : request.getUrl() != null) {
            return false;
        }

        return getUrls() != null ? getUrls().equals(request.getUrls()) : request.getUrls() == null;

    }

    @Override
    public int hashCode() {
        // The hash mixes the same two fields that equals compares, so equal requests hash alike.
        int result = getUrl() != null ? getUrl().hashCode() : 0;
        result = 31 * result + (getUrls() != null ? getUrls().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Only the page URL is returned, which is what PreloadManager's log lines print.
        return this.url;
    }
}
