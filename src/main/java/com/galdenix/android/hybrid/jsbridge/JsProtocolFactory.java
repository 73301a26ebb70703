package com.galdenix.android.hybrid.jsbridge;

import com.welnetra.base.util.JsonUtils;

import android.support.annotation.NonNull;

import com.welnetra.hybrid.jsbridge.model.ResponseBuilder;
import com.welnetra.hybrid.jsbridge.model.ResultCode;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * js接口协议工厂
 * </p>
 */

public final class JsProtocolFactory {

    /**
     * 统一的响应返回
     *
     * @param code 状态码
     * @param data 数据
     * @return json串
     */
    public static String response(ResultCode code, @NonNull Map data) {
        // Every response has the same code and data shape, so the page can read the result the
        // same way for each command.
        return JsonUtils.toJson(ResponseBuilder.create()
                .setStatus(code)
                .setParams(data)
                .build());
    }

    /**
     * 统一的响应返回
     *
     * @param code 状态码
     * @return json串
     */
    public static String response(ResultCode code) {
        // An empty map is passed so that data is never null in the built response.
        return response(code, new HashMap());
    }
}
