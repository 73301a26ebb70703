/*
 * Turns a stashed file into string records, and a list of records into one OkHttp request body.
 */
package app.upload.payload;

import java.io.File;
import java.util.List;

import okhttp3.RequestBody;

public interface DataProcessor {
    void onStart();

    List<String> processFile(File file);

    RequestBody buildRequestBody(List<String> data);
}
