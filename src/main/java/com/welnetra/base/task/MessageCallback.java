package com.welnetra.base.task;

import com.welnetra.base.collection.Params;

public interface MessageCallback {

    /**
     * callback is the token given to putDelayed, or null when the loop is Handler-backed.
     */
    void handleMessage(int what, Params data, Object callback);

    void handleError(int what, Params data, Object callback, Throwable ex);

}
