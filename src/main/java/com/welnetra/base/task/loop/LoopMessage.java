package com.welnetra.base.task.loop;

import android.text.TextUtils;

import com.welnetra.base.collection.Params;

class LoopMessage {

    private static final Object LOCK = new Object();

    private static int poolSize = 0;

    private static LoopMessage pool;

    public int what;

    public Params obj;

    // bit 0 is set once the message has been recycled into the pool
    private int flags;

    Runnable callback;

    LoopMessage next;

    Object token;

    long uptime;

    String label;

    private String cachedKey;

    /**
     * The unlocked null check skips the lock when the pool is empty; the check is repeated inside
     * the lock before a message is taken.
     */
    public static LoopMessage obtain() {
        if (pool != null) {
            synchronized (LOCK) {
                if (pool != null) {
                    LoopMessage ret = pool;
                    pool = ret.next;
                    ret.next = null;
                    // Clearing the recycled bit lets the message be recycled again after it is
                    // used.
                    ret.flags = 0;
                    poolSize--;
                    return ret;
                }
            }
        }
        // An empty pool falls back to a new allocation, so obtain never returns null.
        return new LoopMessage();
    }

    public static LoopMessage obtain(int what, Params data, Object token) {
        LoopMessage ret = obtain();
        ret.what = what;
        ret.obj = data;
        ret.token = token;
        return ret;
    }

    public static LoopMessage obtain(Runnable runnable, Object token) {
        LoopMessage ret = obtain();
        ret.callback = runnable;
        ret.token = token;
        return ret;
    }

    private LoopMessage() {
    }

    static String keyOf(Object token) {
        return keyOf(0,token);
    }

    /**
     * Keys join what and the token's string form, e.g. what 5 and a token printing "Tok@1a"
     * give "5-Tok@1a". Runnables use what 0.
     */
    static String keyOf(int what, Object token) {
        StringBuilder builder = new StringBuilder();
        builder.append(what);
        builder.append('-');
        builder.append(token);
        return builder.toString();
    }

    /**
     * A second recycle of the same message throws instead of putting it into the pool twice.
     */
    public void recycle() {
        if (isInUse()) {
            throw new IllegalStateException("This message cannot be recycled because it "
                    + "is still in use.");
        }
        recycleUnchecked();
    }

    private void recycleUnchecked() {
        what = 0;
        obj = null;
        uptime = 0;
        token = null;
        callback = null;
        label = null;
        cachedKey = null;
        flags = 1;

        // The pool holds at most 50 messages; beyond that a recycled message is left to the
        // garbage collector.
        if (poolSize < 50) {
            synchronized (LOCK) {
                if (poolSize < 50) {
                    next = pool;
                    pool = this;
                    poolSize++;
                }
            }
        }
    }

    boolean isInUse() {
        return (flags & 1) == 1;
    }

    public String key() {
        // The key is built lazily and kept until recycle, so what and token must not change after
        // it is first read.
        if (TextUtils.isEmpty(cachedKey)) {
            cachedKey = keyOf(what, token);
        }
        return cachedKey;
    }
}
