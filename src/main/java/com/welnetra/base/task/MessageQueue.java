package com.welnetra.base.task;

import com.welnetra.base.collection.Params;

import java.util.concurrent.TimeUnit;

public interface MessageQueue {

    /**
     * Returns false when what is 0, which is kept for runnables.
     */
    boolean put(int what, Params data);

    /**
     * A delay of zero or less queues the message at once.
     */
    boolean putDelayed(int what, Params data, Object token, long delay, TimeUnit unit);

    void remove(int what);

    // the token is the one that was passed to 'putDelayed'
    void remove(int what, Object token);
}
