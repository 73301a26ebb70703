package com.welnetra.hybrid.jsbridge.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * A JS bridge reply, serialised as {"code":..,"message":..,"data":{..}}.
 */
public class JsResponse {
    /**
     * There are no getters; the fields are read only when the object is serialised.
     */
    private int code;
    private String message;
    @SerializedName("data")
    private Map params;

    public void setParams(Map params) {
        this.params = params;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
