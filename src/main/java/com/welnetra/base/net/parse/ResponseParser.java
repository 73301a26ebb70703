/*
 * Base for parsers that turn an HTTP response body into a typed ApiResponse, holding the target
 * class that subclasses decode into.
 */
package com.welnetra.base.net.parse;

import android.support.annotation.NonNull;

import com.welnetra.base.net.protocol.ApiResponse;

import java.io.IOException;

import okhttp3.ResponseBody;

public abstract class ResponseParser<T> {

    protected Class<T> clazz;

    public ResponseParser(@NonNull Class<T> clazz) {
        this.clazz = clazz;
    }

    public abstract ApiResponse<T> parse(String apiName, ResponseBody body) throws IOException, ParseException;

    /**
     * Extends Throwable directly, so a catch of Exception does not catch it.
     */
    public static class ParseException extends Throwable {
        public ParseException(Throwable throwable) {
            super("ParseException", throwable);
        }
    }
}
