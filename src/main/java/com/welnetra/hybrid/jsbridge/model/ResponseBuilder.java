/*
 * Fluent builder that collects a params map and a ResultCode, then copies them into a new
 * JsResponse, taking the numeric code and message from the ResultCode.
 */
package com.welnetra.hybrid.jsbridge.model;

import java.util.Map;

public final class ResponseBuilder {
    private ResultCode status;
    private Map params;

    private ResponseBuilder() {
    }
    public static ResponseBuilder create() {
        return new ResponseBuilder();
    }

    public ResponseBuilder setParams(Map params) {
        this.params = params;
        return this;
    }

    public ResponseBuilder setStatus(ResultCode code) {
        this.status = code;
        return this;
    }

    /**
     * setStatus must be called first: status has no default, so building with it unset throws
     * NullPointerException at status.getCode().
     */
    public JsResponse build() {
        final JsResponse jsResponse = new JsResponse();
        jsResponse.setParams(params);
        jsResponse.setCode(status.getCode());
        jsResponse.setMessage(status.getMessage());
        return jsResponse;
    }
}
