package com.welnetra.base.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shared executors for specific purposes.
 */
public class SharedExecutors {

    // Number of processors available to Java.
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    // Maximum number of threads to allow in our thread pool.
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    private static ExecutorService executor;

    /**
     * Returns a common thread pool for background work.
     *
     * @return an ExecutorService for background work
     */
    public static synchronized ExecutorService getExecutor() {
        // Lazily created under the class lock, so all callers share one pool.
        if (executor == null) {
            // With an unbounded queue the pool grows only to its core size, so the core is
            // MAX_POOL_SIZE; excess work queues. Idle threads, core ones too, exit after 60
            // seconds.
            executor = new ThreadPoolExecutor(
                MAX_POOL_SIZE,
                MAX_POOL_SIZE,
                60L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                ThreadFactories.newNamedThreadFactory("Executor", false));
            ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
        }
        return executor;
    }
}
