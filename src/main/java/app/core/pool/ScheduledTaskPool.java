/*
 * Holds a scheduled executor, either passed in or built from a core size and thread factory,
 * together with a concurrent map from each runnable to its scheduled future.
 */
package app.core.pool;

import app.loop.Tagged;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;

public class ScheduledTaskPool implements Tagged {

    /**
     * Twice the processor count, e.g. 8 processors give 16.
     */
    public static final int CORE_POOL_SIZE
            = Runtime.getRuntime().availableProcessors() * 2;

    public final ScheduledExecutorService mPool;

    public ScheduledTaskPool(int corePoolSize, ThreadFactory factory) {
        this(Executors.newScheduledThreadPool(corePoolSize, factory));
    }

    public ScheduledTaskPool(ScheduledExecutorService pool) {
        mPool = pool;
        mFutures = new ConcurrentHashMap<>();
    }

    public final Map<Runnable, ScheduledFuture> mFutures;

}
