/*
 * Runs submitted tasks one at a time, in submission order, on threads of the shared pool from
 * ThreadPools.get(). execute wraps each task and queues it. When a wrapper finishes, it calls
 * scheduleNext, so only one task of an instance is in the pool at a time. Both methods lock the
 * instance.
 */
package app.core.executor;

import app.log.ErrorUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

public class SerialExecutor extends AbstractExecutorService {

    public static final SerialExecutor DEFAULT_SERIAL_EXECUTOR
            = new SerialExecutor();

    public static final SerialExecutor BACKGROUND_SERIAL_EXECUTOR
            = new SerialExecutor();

    /**
     * Wrapped tasks waiting to run, first in first out.
     */
    public final LinkedList<Runnable> mTasks;

    /**
     * Wrapper last handed to the pool. It is null once the queue drains, which lets the next
     * execute restart the chain.
     */
    public Runnable mActive;

    public SerialExecutor() {
        mTasks = new LinkedList<>();
    }

    @Override
    public synchronized void execute(final Runnable runnable) {
        mTasks.offer(new Runnable() {
            @Override
            public void run() {
                try {
                    if (runnable != null) {
                        runnable.run();
                    }
                } catch (Throwable t) {
                    ErrorUtils.rethrow(t);
                } finally {
                    // Runs even when the task throws, so one failure does not stall the queue.
                    scheduleNext();
                }
            }
        });
        if (mActive == null) {
            scheduleNext();
        }
    }

    public synchronized void scheduleNext() {
        if ((mActive = mTasks.poll()) != null) {
            ThreadPools.get().execute(mActive);
        }
    }

    @Override
    public void shutdown() {
        ErrorUtils.check(false);
    }

    @Override
    public List<Runnable> shutdownNow() {
        ErrorUtils.check(false);
        return null;
    }

    @Override
    public boolean isShutdown() {
        ErrorUtils.check(false);
        return false;
    }

    @Override
    public boolean isTerminated() {
        ErrorUtils.check(false);
        return false;
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        ErrorUtils.check(false);
        return false;
    }
}
