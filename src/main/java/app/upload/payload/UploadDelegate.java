package app.upload.payload;

import app.upload.cache.FileStore;

import okhttp3.Response;

/**
 * Uploads one store's stashed files. LogUploader creates each implementation through its declared
 * constructor (String name, String host, Map&lt;String, String&gt; header, FileStore data).
 */
public interface UploadDelegate {
    String getName();

    /**
     * The store whose stashed files this delegate sends to getRequestUrl.
     */
    FileStore getPendingData();

    DataProcessor getDataProcessor();

    String getRequestUrl();

    /** True when the uploaded files may be deleted; response is null on transport failure. */
    boolean handleUploadResponse(Response response);
}
