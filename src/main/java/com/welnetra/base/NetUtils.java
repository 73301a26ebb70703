package com.welnetra.base;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Network helpers shared by the SDK's http clients.
 */
public final class NetUtils {

    /**
     * Interceptor the SDK's clients put first; per-request headers are set by the callers.
     */
    public static class RequestInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            return chain.proceed(chain.request());
        }
    }
}
