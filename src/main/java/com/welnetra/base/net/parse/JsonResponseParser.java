/*
 * Parses a response body in two Gson passes: first into an ApiResponse whose data stays a raw JSON
 * element, then that element into the target class, rebuilding the response with the same info and
 * meta.
 */
package com.welnetra.base.net.parse;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.welnetra.base.net.protocol.ApiResponse;
import com.welnetra.base.util.FileUtils;
import com.welnetra.base.util.ResponseBodyUtils;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

public class JsonResponseParser<T> extends ResponseParser<T> {

    /**
     * Built once through an anonymous TypeToken subclass so that Gson keeps the generic
     * JsonElement argument.
     */
    private static final Type responseType = new TypeToken<ApiResponse<JsonElement>>(){}.getType();

    private Gson gson;

    public JsonResponseParser(@NonNull Class<T> clazz, Gson gson) {
        super(clazz);
        this.gson = gson;
    }

    @Override
    public ApiResponse<T> parse(String apiName, ResponseBody body) throws IOException, ParseException {
        try {
            String content = ResponseBodyUtils.readBodyAsString(body);
            ApiResponse<JsonElement> response = gson.fromJson(content, responseType);
            return ApiResponse.of(response.getInfo(), gson.fromJson(response.getData(), clazz), response.getMeta());
        } catch (Throwable throwable) {
            throw new ParseException(throwable);
        } finally {
            FileUtils.closeQuietly(body);
        }
    }
}
