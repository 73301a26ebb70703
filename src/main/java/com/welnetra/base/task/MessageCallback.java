package com.welnetra.base.task;

import com.welnetra.base.collection.Params;

public interface MessageCallback {

    /**
     * token is the one given to putDelayed, or null when the loop is Handler-backed.
     */
    void handleMessage(int what, Params data, Object token);

    void handleError(int what, Params data, Object token, Throwable ex);

}
