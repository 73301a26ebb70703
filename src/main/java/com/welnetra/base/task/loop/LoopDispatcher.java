/*
 * Turns queue and poster calls into LoopMessage objects and hands them to one MessageLoop, which
 * owns ordering and dispatch. Delays become absolute uptime deadlines, where 0 means run as soon
 * as possible. Removal goes to the loop by what and token, or by a runnable's key.
 */
package com.welnetra.base.task.loop;

import android.os.SystemClock;

import com.welnetra.base.collection.Params;
import com.welnetra.base.task.CompositePoster;
import com.welnetra.base.task.MessageCallback;
import com.welnetra.base.task.MessageQueue;

import java.util.concurrent.TimeUnit;

class LoopDispatcher implements MessageQueue, CompositePoster {

    private final MessageCallback callback;

    private final MessageLoop loop;

    LoopDispatcher(MessageCallback callback, MessageLoop loop) {
        this.callback = callback;
        this.loop = loop;
    }

    private long toUptime(long delay, TimeUnit unit) {
        long delayMillis = unit.toMillis(delay);
        // For example, 2 seconds is 2000 ms, so at uptime 10000 the deadline is 12000. Zero,
        // negative or sub-millisecond delays give 0, which the loops treat as immediate.
        return delayMillis > 0 ? SystemClock.uptimeMillis() + delayMillis : 0;
    }

    MessageCallback getCallback() {
        return callback;
    }

    //---------------------implementations of MessageQueue--------------------------------

    //put message to queue
    @Override
    public boolean put(int what, Params data) {
        return putMessage(what, data, 0, TimeUnit.MILLISECONDS);
    }

    public boolean putMessage(int what, Params data, long delay, TimeUnit unit) {
        // The dispatcher itself is the default token, and remove(what) matches it.
        return putDelayed(what, data, this, delay, unit);
    }

    @Override
    public boolean putDelayed(int what, Params data, Object token, long delay, TimeUnit unit) {
        // LoopMessage.keyOf builds runnable keys with what 0, so message keys with what 0 would
        // collide with them.
        if (what == 0) return false; // reserve for runnable
        LoopMessage loopMessage = LoopMessage.obtain(what, data, token);
        loopMessage.uptime = toUptime(delay, unit);
        loop.enqueue(loopMessage);
        return true;
    }

    @Override
    public void remove(int what) {
        remove(what, this);
    }

    @Override
    public void remove(int what, Object token) {
        if (what == 0) return;   // reserve for runnable
        loop.removeMessages(what, token);
    }

    //--------------------implementations of {@link Poster}---------------------

    //post runnable to queue
    @Override
    public boolean post(Runnable runnable) {
        return postWithDelay(runnable, 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public boolean post(Runnable runnable, String name) {
        return postDelayed(runnable, name, 0, TimeUnit.MILLISECONDS);
    }

    public boolean postWithDelay(Runnable runnable, long delay, TimeUnit unit) {
        // The runnable's toString becomes its label, which is used in metrics.
        return postDelayed(runnable, runnable.toString(), delay, unit);
    }

    @Override
    public boolean postDelayed(Runnable runnable, String name, long delay, TimeUnit unit) {
        // The runnable is its own token, so its key is "0-" plus its string form, the same key
        // that remove(Runnable) rebuilds.
        LoopMessage loopMessage = LoopMessage.obtain(runnable, runnable);
        loopMessage.uptime = toUptime(delay, unit);
        loopMessage.label = name;
        loop.enqueue(loopMessage);
        return true;
    }

    @Override
    public void remove(Runnable runnable) {
        // QueueMessageLoop tracks only delayed messages by key, so a runnable already in its
        // immediate queue still runs.
        loop.removeByKey(LoopMessage.keyOf(runnable));
    }

}
