/*
 * Reads an OkHttp response body into a string without consuming it. The whole body is buffered and
 * a copy of the buffer is decoded. The charset comes from the Content-Type, with UTF-8 as the
 * fallback.
 */
package com.welnetra.base.util;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class ResponseBodyUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String readBodyAsString(@NonNull ResponseBody body) throws IOException, AssertionError {

        BufferedSource source = body.source();
        // Requesting Long.MAX_VALUE makes okio buffer the entire body; cloning the buffer next
        // leaves the original bytes for later readers.
        source.request(Long.MAX_VALUE); // load all content

        Buffer buffer = source.buffer().clone();

        Charset charset = resolveCharset(body.contentType());

        return buffer.readString(charset);
    }


    private static Charset resolveCharset(MediaType mediaType) {

        // Covers both a missing Content-Type and one without a charset parameter; the null check
        // below is a second guard.
        Charset charset = mediaType != null ? mediaType.charset(UTF8) : UTF8;

        if (charset == null) {

            charset = UTF8;
        }

        return charset;
    }

}
