/*
 * Gson-mapped bridge request holding a method name and a string-to-string data map; either field
 * stays null when its key is absent from the JSON.
 */
package com.welnetra.hybrid.jsbridge.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class BridgeRequest {
    @SerializedName("method")
    private String method;

    @SerializedName("data")
    private Map<String, String> data;

    public String getMethod() {
        return method;
    }

    public Map<String, String> getData() {
        return data;
    }
}
