/*
 * Wraps a ThreadPoolExecutor sized from the CPU count, with a queue bounded at 128 and non-daemon,
 * normal-priority threads named for hybrid downloads. post and execute turn a refused submission
 * into a logged false instead of an exception, so callers can count jobs that never run.
 * shutdownNow interrupts running jobs and returns those still queued.
 */
package app.hybrid;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPool {

    public final ExecutorService executor;

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * 8 CPUs give min(7, 3) = 3 core threads; 2 CPUs give min(1, 3) = 1, raised to 2, so the core
     * is 2 or 3.
     */
    public static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 3));
    /**
     * 8 CPUs give 17 threads at most.
     */
    public static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    public ThreadPool() {
        // Threads beyond the core start only once the 128-slot queue is full, and end after 60
        // idle seconds. With the queue full and all threads busy, or after shutdown, execute
        // throws and the job is rejected.
        executor = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAXIMUM_POOL_SIZE,
                60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(128),
                new NamedThreadFactory());
    }

    public boolean post(Runnable runnable) {
        return execute(runnable);
    }

    public List<Runnable> shutdownNow() {
        return executor.shutdownNow();
    }

    public final boolean execute(Runnable runnable) {
        boolean success;
        try {
            executor.execute(runnable);
            success = true;
        } catch (Throwable t) {
            success = false;
            Log.e("Hybrid_PreLoad", "execute task error:" + t.getMessage());
        }
        return success;
    }

    private static class NamedThreadFactory implements ThreadFactory {

        public final ThreadGroup group;
        public final AtomicInteger threadNumber = new AtomicInteger(1);

        public NamedThreadFactory() {
            SecurityManager security = System.getSecurityManager();
            // Threads join the security manager's group when one is installed, else the creating
            // thread's group.
            group = (security == null) ? Thread.currentThread().getThreadGroup() : security.getThreadGroup();
        }

        public Thread newThread(@NonNull final Runnable r) {
            // Numbers start at 1 and are counted per factory. Stack size 0 asks for no particular
            // size.
            final Thread thread = new Thread(group, r, "pool-hybrid-download-thread-" + threadNumber.getAndIncrement(), 0);
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            return thread;
        }
    }
}
