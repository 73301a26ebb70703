/*
 * Result statuses pairing a message with a numeric code: success is 0 and failures are negative,
 * -1 for a general failure and -2 for an empty parameter.
 */
package com.welnetra.hybrid.jsbridge.model;

public enum ResultCode {
    /**
     * 成功.
     */
    SUCCESS("success", 0),
    /**
     * 失败.
     */
    FAILED("failed", -1),
    /** 参数为空 */
    ERROR_EMPTY_PARAM("param can not be empty", -2);

    private String message;
    private int code;

    ResultCode(String message, int code) {
        this.message = message;
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
