/*
 * Holds the four values its constructor takes, in the order LogUploader passes them, and hands
 * them back through the UploadDelegate getters. Subclasses still supply getDataProcessor and
 * handleUploadResponse.
 */
package app.upload.payload;

import app.upload.cache.FileStore;

import java.util.Map;

public abstract class AbstractUploadDelegate implements UploadDelegate {
    private final String name;
    private final String host;
    private final Map<String, String> header;
    private final FileStore data;

    protected AbstractUploadDelegate(String name, String host, Map<String, String> header, FileStore data) {
        this.name = name;
        this.host = host;
        this.header = header;
        this.data = data;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public FileStore getPendingData() {
        return data;
    }

    /**
     * The header map is kept as it was given, not copied.
     */
    public Map<String, String> getHeader() {
        return header;
    }

    /** The host is the full upload endpoint. */
    @Override
    public String getRequestUrl() {
        return host;
    }
}
