/*
 * Static front for one shared JsonHelper created when the class loads. Every static method
 * delegates to it, so all callers share the same Gson configuration.
 */
package com.welnetra.base.util;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.List;

public class JsonUtils {

    private static final JsonHelper instance = new JsonHelper(createGson());

    public static JsonHelper getInstance() {
        return instance;
    }

    /**
     * Each call builds a new Gson that also registers DeserializeHookAdapterFactory. With complex
     * map-key serialization, a Map with object keys is written as an array of key-value pairs
     * rather than using toString keys.
     */
    public static Gson createGson() {
        return new GsonBuilder()
                // 支持复杂类型的 Map key 序列化
                .enableComplexMapKeySerialization()
                .registerTypeAdapterFactory(new DeserializeHookAdapterFactory())
                .create();
    }

    public static String toJson(Object object) {
        return getInstance().toJson(object);
    }

    @Nullable
    public static <T> T fromJson(String json, Class<T> classOfT) {
        return getInstance().fromJson(json, classOfT);
    }

    @Nullable
    public static <T> T fromJson(String json, Type typeOfT) {
        return getInstance().fromJson(json, typeOfT);
    }

    @Nullable
    public static <T> List<T> fromJsonList(String json, Class<T> type) {
        return getInstance().fromJsonList(json, type);
    }
}
