/*
 * Runs download jobs on a bounded ThreadPoolExecutor and turns any failure to start a job into a
 * false return plus a log line, instead of an exception. Threads come from a factory that numbers
 * them and resets their daemon flag and priority.
 */
package com.galdenix.android.hybrid.preload;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class DownloadExecutor {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * The core size stays between 2 and 3: 2 CPUs give max(2, 1) = 2, 4 CPUs give 3, and 8 CPUs
     * give min(7, 3) = 3.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 3));
    /**
     * With 4 CPUs this allows up to 9 threads.
     */
    private static final int MAX_POOL_SIZE = (CPU_COUNT * 2) + 1;
    private final ExecutorService executor;

    DownloadExecutor() {
        // Per ThreadPoolExecutor rules, threads beyond the core size start only once the 128-slot
        // queue is full, and idle extra threads end after 60 seconds. Once all threads are busy
        // and the queue is full, execute throws a rejection.
        executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128), new HybridThreadFactory());
    }

    private boolean tryExecute(Runnable runnable) {
        try {
            executor.execute(runnable);
            return true;
        } catch (Throwable ex) {
            Log.e("Hybrid_PreLoad", "execute task error:" + ex.getMessage());
            return false;
        }
    }

    boolean submit(Runnable task) {
        return tryExecute(task);
    }

    List<Runnable> shutdownNow() {
        // Interrupts running workers and returns the jobs that were queued but never started.
        return executor.shutdownNow();
    }

    private static class HybridThreadFactory implements ThreadFactory {

        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        HybridThreadFactory() {
            SecurityManager securityManager = System.getSecurityManager();
            group = (securityManager != null) ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
        }

        @Override
        public Thread newThread(@NonNull Runnable task) {
            // A stack size of 0 leaves the platform default in place; the counter gives each
            // thread a distinct numbered name.
            Thread thread = new Thread(group, task, "pool-hybrid-download-thread-" + threadNumber.getAndIncrement(), 0L);
            // A new thread inherits its daemon flag and priority from the creating thread, so both
            // are reset here.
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
