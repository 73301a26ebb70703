/*
 * Shared Gson wrapper whose conversion errors are caught and reported to Bugsnag, leaving toJson
 * with an empty string and fromJson with null.
 */
package com.welnetra.hybrid.utils;

import android.support.annotation.Nullable;

import com.bugsnag.android.Bugsnag;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonUtils {

    private final static Gson GSON = createGson();

    public static Gson createGson() {
        // Complex map key serialization writes maps with non-primitive keys as arrays of key-value
        // pairs instead of using each key's toString.
        return new GsonBuilder().enableComplexMapKeySerialization().create();
    }

    public static String toJson(Object object) {
        String json = "";
        try {
            json = GSON.toJson(object);
        } catch (Throwable t) {
            Bugsnag.notify(t);
        }
        return json;
    }

    @Nullable
    public static <T> T fromJson(String json, Class<T> classType) {
        try {
            return GSON.fromJson(json, classType);
        } catch (Throwable t) {
            Bugsnag.notify(t);
        }
        return null;
    }
}
