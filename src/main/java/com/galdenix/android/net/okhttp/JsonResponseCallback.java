/*
 * Turns an OkHttp reply into a single DataActionCallback outcome by parsing the body into an
 * ApiResponse and unwrapping its data. Each failure is tagged by its source. Transport and read
 * errors get 8192, HTTP status errors are ORed with 0x2000, API-level errors are ORed with 0x4000,
 * and parse errors get 4097.
 */
package com.galdenix.android.net.okhttp;

import com.welnetra.base.net.parse.ResponseParser;
import com.welnetra.base.net.protocol.ApiResponse;
import com.galdenix.android.DataActionCallback;
import com.galdenix.android.GaldeNixException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class JsonResponseCallback<T> implements Callback {

    private DataActionCallback<T> callback;
    private ResponseParser<T> parser;

    public JsonResponseCallback(DataActionCallback<T> callback, ResponseParser<T> parser) {
        this.callback = callback;
        this.parser = parser;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (callback != null) {
            callback.onFailed(new GaldeNixException(e.getMessage(), 8192));
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (!response.isSuccessful() || callback == null || parser == null) {
            response.close();
            if (callback != null) {
                // For example, a 404 status becomes 404 | 0x2000 = 8596. A successful reply that
                // arrives with no parser also lands here and reports 200 | 0x2000 = 8392.
                callback.onFailed(new GaldeNixException(response.message(), response.code() | 0x2000));
            }
            return;
        }

        try {
            ApiResponse rsp = parser.parse(call.request().url().toString(), response.body());
            if (rsp.isSuccess()) {
                callback.onSucceed((T) rsp.getData());
            } else {
                // The server answered but flagged a failure. For example, code 1 becomes 1 |
                // 0x4000 = 16385.
                callback.onFailed(new GaldeNixException(rsp.getMessage(), rsp.getCode() | 0x4000));
            }
        } catch(IOException ex) {
            callback.onFailed(new GaldeNixException(ex.getMessage(), 8192));
        } catch (ResponseParser.ParseException ex) {
            callback.onFailed(new GaldeNixException(ex.getMessage(), 4097));
        }
    }

}
