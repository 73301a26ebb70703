/*
 * Pairs a page URL with the resource URLs to preload for it, as the parameter of a PreloadTask.
 */
package app.hybrid;

import java.util.List;

public class PreloadRequest {

    public final String webUrl;
    public final List<String> urls;

    public PreloadRequest(String webUrl, List<String> urls) {
        this.webUrl = webUrl;
        this.urls = urls;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public List<String> getUrls() {
        return urls;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PreloadRequest)) return false;

        PreloadRequest that = (PreloadRequest) o;

        // Nulls compare equal only to nulls; two requests are equal when both the page URL and the
        // URL list are equal.
        if (getWebUrl() != null ? !getWebUrl().equals(that.getWebUrl()) : that.getWebUrl() != null) return false;
        return getUrls() != null ? getUrls().equals(that.getUrls()) : that.getUrls() == null;
    }

    @Override
    public int hashCode() {
        int result = getWebUrl() != null ? getWebUrl().hashCode() : 0;
        // Null fields add 0, so equal requests get equal hash codes.
        result = 31 * result + (getUrls() != null ? getUrls().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Gives only the page URL, so logs omit the resource list.
        return webUrl;
    }
}
