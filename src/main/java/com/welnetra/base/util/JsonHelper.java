/*
 * Wraps a Gson instance so that serializing and parsing never throw. Each failure is logged under
 * TAG and becomes "" for toJson or null for the fromJson variants. fromJsonList builds a List<T>
 * type at runtime through ParameterizedListType, because a class literal alone cannot carry the
 * element type.
 */
package com.welnetra.base.util;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.welnetra.base.debug.Logger;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * json 序列化/反序列化工具
 */
public class JsonHelper {

    private static final String TAG = "com.welnetra.base.util.i";

    private final Gson gson;

    public JsonHelper(Gson gson) {
        this.gson = gson;
    }

    /**
     * Throwable is caught, so even errors end as a log line, and an empty result may mean a
     * failure.
     */
    public String toJson(Object object) {

        try {
            return gson.toJson(object);
        } catch (Throwable throwable) {
            Logger.error(TAG, throwable.toString());
        }
        return "";
    }

    @Nullable
    public <T> T fromJson(String json, Class<T> classOfT) {


        try {
            // Gson also returns null for null or empty input, so a null result alone does not show
            // a parse error.
            return gson.fromJson(json, classOfT);
        } catch (Throwable e) {
            Logger.error(TAG, e.toString());
            return null;
        }
    }

    @Nullable
    public <T> T fromJson(String json, Type type) {

        try {
            return gson.fromJson(json, type);
        } catch (Throwable e) {
            Logger.error(TAG, e.toString());
            return null;
        }
    }

    @Nullable
    public <T> List<T> fromJsonList(String json, Class<T> type) {

        try {
            return gson.fromJson(json, new ParameterizedListType(type));
        } catch (Throwable e) {
            Logger.error(TAG, e.toString());
            return null;
        }
    }

    /**
     * 获取内部封装的Gson对象
     *
     * @return 返回Gson对象
     */
    public Gson getGson() {

        return gson;
    }

    /**
     * Minimal ParameterizedType meaning List<elementType> with no owner type; for example, new
     * ParameterizedListType(String.class) lets Gson parse ["a","b"] into a List<String>.
     */
    public static class ParameterizedListType<T> implements ParameterizedType {

        private final Class<?> elementType;

        public ParameterizedListType(Class<T> elementType) {
            this.elementType = elementType;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{elementType};
        }

        @Override
        public Type getRawType() {
            return List.class;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }
    }
}
