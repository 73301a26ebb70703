package com.welnetra.base.thread;

import com.welnetra.base.debug.DebugAssert;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * An Executor that runs its tasks serially, similar to the common java.concurrent.SingleThreadExecutor, but without
 * requiring a thread lifecycle.
 *
 * Instead, this implementation always runs tasks on the global java 'shared' executor,
 * {@link SharedExecutors#getExecutor()}.
 */
public class SerialExecutor extends AbstractExecutorService {

    public static final SerialExecutor INSTANCE;

    /**
     * Guarded by this object's monitor; execute and scheduleNext are synchronized.
     */
    private final LinkedList<Runnable> tasks = new LinkedList<>();

    /**
     * Non-null while a wrapped task is submitted or running; null means the chain is idle and
     * execute must start it.
     */
    private Runnable active;

    static {
        new SerialExecutor();
        INSTANCE = new SerialExecutor();
    }

    @Override
    public synchronized void execute(final Runnable task) {
        // Each task is wrapped so scheduleNext runs after it finishes, chaining tasks one at a
        // time in submission order. A null task is accepted and skipped.
        tasks.offer(new Runnable() {
            @Override
            public void run() {
                try {
                    if (task != null) {
                        task.run();
                    }
                } catch (Throwable e) {
                    // Hand the failure to DebugAssert; if that throws, the next task is still scheduled.
                    try {
                        DebugAssert.rethrowUnchecked(e);
                    } catch (Throwable rethrown) {
                        scheduleNext();
                        // Next task is scheduled before the rethrow so one failure never stalls
                        // the queue.
                        throw rethrown;
                    }
                    // Reached only if rethrowUnchecked returns normally; throwing null raises a
                    // NullPointerException, and no next task is scheduled on this path.
                    throw null;
                }
                scheduleNext();
            }
        });
        if (active == null) {
            scheduleNext();
        }
    }

    /**
     * poll returns null on an empty queue, resetting active so the next execute restarts the
     * chain.
     */
    protected synchronized void scheduleNext() {
        if ((active = tasks.poll()) != null) {
            SharedExecutors.getExecutor().execute(active);
        }
    }

    @Override
    public void shutdown() {
        // Lifecycle methods are unsupported because the shared pool is not owned by this executor.
        DebugAssert.check(false);
    }

    @Override
    public List<Runnable> shutdownNow() {
        DebugAssert.check(false);
        return null;
    }

    @Override
    public boolean isShutdown() {
        DebugAssert.check(false);
        return false;
    }

    @Override
    public boolean isTerminated() {
        DebugAssert.check(false);
        return false;
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit timeUnit) throws InterruptedException {
        DebugAssert.check(false);
        return false;
    }
}
