package com.welnetra.base.task.pool;

import com.welnetra.base.debug.Logger;
import com.welnetra.base.task.Poster;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A scheduled thread pool that runs posted tasks, optionally delayed, and lets pending delayed tasks be removed.
 */
public class ScheduledTaskExecutor implements Poster {

    /// CONSTANTS

    private static final String logTag = "a";


    /// PRIVATE FIELDS

    /** The scheduled executor service that handles a lot of the implementation. */
    private final ScheduledExecutorService scheduler;

    /** map of pending delayed futures to support remove() */
    private final ConcurrentMap<Runnable, ScheduledFuture> pendingFutures;


    /// CONSTRUCTORS & LIFECYCLE

    private static final int defaultPoolSize = 1 * (Runtime.getRuntime().availableProcessors() * 2);

    public ScheduledTaskExecutor(int poolSize, ThreadFactory threadFactory) {
        this(Executors.newScheduledThreadPool(poolSize, threadFactory));
    }

    ScheduledTaskExecutor(ScheduledExecutorService scheduler) {
        this.scheduler = scheduler;
        pendingFutures = new ConcurrentHashMap<Runnable, ScheduledFuture>();
    }


    /// SCHEDULER

    public boolean post(Runnable action) {
        return postWithDelay(action, 0, TimeUnit.MILLISECONDS);
    }

    public boolean post(Runnable action, String name) {
        return postDelayed(action, name, 0, TimeUnit.MILLISECONDS);
    }

    public boolean postWithDelay(Runnable action, long delay, TimeUnit unit) {
        return postDelayed(action, action.toString(), delay, unit);
    }

    /**
     * Any earlier pending delayed run of the same task is cancelled first, so at most one delayed
     * run per task is tracked. The name is not used for scheduling or lookup.
     */
    public boolean postDelayed(final Runnable task, String name, long delay, TimeUnit unit) {
        remove(task);

        final ScheduledFuture[] future = new ScheduledFuture[1];
        // Wrapper catches and logs every Throwable so a failing task cannot kill its pool thread
        // or suppress later runs.
        Runnable command = new Runnable() {
            public void run() {
                try {
                    task.run();
                }
                catch (Throwable th) {
                    Logger.infoThrowable(logTag, "TaskRunner exception", th);
                }
                // no longer pending, unless a newer run of the task was stored meanwhile
                pendingFutures.remove(task, future[0]);
            }
        };
        // Zero or negative delays run immediately and are never stored, so remove() cannot cancel
        // them.
        if (delay <= 0)
            scheduler.execute(command);
        else {
            future[0] = scheduler.schedule(command, delay, unit);
            // Put happens after schedule; a very short delay may finish first, leaving a stale
            // entry for an already-run task.
            pendingFutures.put(task, future[0]);
        }
        return true;
    }

    public void remove(Runnable task) {
        ScheduledFuture future = pendingFutures.remove(task);
        if (future == null)
            return;
        // cancel(false) does not interrupt a run already in progress.
        future.cancel(false);
    }

}
