package com.welnetra.base.net.protocol;

/**
 * Envelope of every API answer: {"info":{"code":0,"message":"success"},"data":{...},"meta":{}}.
 * Code 0 means success.
 */
public class ApiResponse<T> {

    private Info info;
    private T data;
    private Object meta;

    public static <T> ApiResponse<T> of(Info info, T data, Object meta) {
        ApiResponse<T> response = new ApiResponse<>();
        response.info = info;
        response.data = data;
        response.meta = meta;
        return response;
    }

    public Info getInfo() {
        return info;
    }

    public T getData() {
        return data;
    }

    public Object getMeta() {
        return meta;
    }

    public boolean isSuccess() {
        return info != null && info.code == 0;
    }

    /**
     * -1 when the answer carries no info.
     */
    public int getCode() {
        return info == null ? -1 : info.code;
    }

    public String getMessage() {
        return info == null ? null : info.message;
    }

    public static class Info {
        private int code;
        private String message;
    }
}
