package com.welnetra.base.task.loop;

import com.welnetra.base.task.MessageCallback;
import com.welnetra.base.task.MessageQueue;
import com.welnetra.base.task.metrics.TaskMetrics;

public abstract class MessageLoop {

    static final ThreadLocal<MessageLoop> CURRENT = new ThreadLocal<>();

    protected LoopDispatcher poster;

    protected TaskMetrics metricHandler;

    /**
     * get the thread's current MessageLoop
     *
     * @return null if not loop message on the thread
     */
    public static MessageLoop current() {
        return CURRENT.get();
    }

    /**
     * Only TYPE_DEFAULT has a pump; every other type throws.
     */
    static MessagePump createPump(LoopType type) {
        switch (type) {
            case TYPE_DEFAULT:
                return new LockPump();
            default:
                throw new IllegalArgumentException("Not supported type -> " + type);
        }
    }

    MessageLoop(LoopType type) {

    }

    /**
     * associated to a thread
     * {@link #prepare()} method must be called on the thread before calling {@link #loop()}
     * {@link #loop()} method must be called on the same thread as {@link #prepare()}
     */
    public abstract void prepare();

    public abstract boolean isCurrentThread();

    public abstract void loop();

    /**
     * Throws IllegalStateException when setCallback has not yet been called, since poster is still
     * null.
     */
    public MessageQueue getQueue() {
        return castTo(MessageQueue.class);
    }

    public abstract void quit();

    abstract void enqueue(LoopMessage message);

    /**
     * Drops a pending delayed message by key. Immediate messages are not tracked by key and still
     * run.
     */
    abstract void removeByKey(String key);

    /**
     * removes the pending messages that match both the message value and the token
     *
     * @param what     message value
     * @param token    token given when the message was put
     */
    abstract void removeMessages(int what, Object token);

    /**
     * returns this loop's poster as the given type,
     * e.g. castTo(MessageQueue.class)
     */
    public <T> T castTo(Class<T> clazz) {
        // A null poster fails isInstance, so an unset poster throws rather than returning null.
        if (clazz.isInstance(poster)) {
            return (T) poster;
        }
        throw new IllegalStateException("Unknown clazz cast of this MessageLoop");
    }

    // creates the poster that feeds this loop
    public void setCallback(MessageCallback callback) {
        if (callback != null) {
            // Each call replaces the poster, so a MessageQueue obtained earlier keeps feeding this
            // loop with its old callback.
            poster = new LoopDispatcher(callback, this);
        } else {
            throw new IllegalArgumentException("callback can not be null");
        }
    }

    public void setMetricHandler(TaskMetrics metricHandler) {
        if (metricHandler != null) {
            this.metricHandler = metricHandler;
        } else {
            throw new IllegalArgumentException("MetricHandler can not be null");
        }
    }

    public enum LoopType {
        TYPE_DEFAULT,
        TYPE_IO,
        TYPE_CUSTOM,
        TYPE_UI,      // used for main thread
    }

}
