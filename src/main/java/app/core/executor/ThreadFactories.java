/*
 * Builds thread factories that name threads after the given name plus a per-factory counter and
 * give them a fixed priority and daemon flag.
 */
package app.core.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadFactories {

    public static ThreadFactory createDefaultFactory(String name, boolean daemon) {
        // Default factories run their threads at the lowest priority.
        return createFactory(name, Thread.MIN_PRIORITY, daemon);
    }

    public static ThreadFactory createFactory(final String name,
                                              final int priority,
                                              final boolean daemon) {
        return new ThreadFactory() {

            // Starts at 1, so threads are named e.g. Executor#1, Executor#2. It is atomic because
            // newThread may be called from several threads.
            private final AtomicInteger mCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name + "#"
                        + mCount.getAndIncrement());
                thread.setPriority(priority);
                thread.setDaemon(daemon);
                return thread;
            }
        };
    }
}
