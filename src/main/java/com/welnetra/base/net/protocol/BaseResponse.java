/*
 * Gson-mapped pair of a data payload and device parameters under the JSON keys data and info.
 */
package com.welnetra.base.net.protocol;

import com.google.gson.annotations.SerializedName;

public class BaseResponse<T> {

    @SerializedName("data")
    private final T data;

    @SerializedName("info")
    private final DeviceParams info;

    public BaseResponse(T data, DeviceParams info) {
        this.data = data;
        this.info = info;
    }
}
