/*
 * Lazily builds one process-wide executor under the class lock on the first get() call. It has no
 * core threads, a sixty-second idle timeout, an unbounded queue and non-daemon, lowest-priority
 * threads named Executor#n.
 */
package app.core.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    public static ExecutorService sDefaultExecutor;

    public static synchronized ExecutorService get() {
        if (sDefaultExecutor == null) {
            sDefaultExecutor = new ThreadPoolExecutor(0, MAXIMUM_POOL_SIZE,
                    60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    ThreadFactories.createDefaultFactory("Executor", false));
        }
        return sDefaultExecutor;
    }

    /**
     * Twice the processor count plus one, e.g. 4 processors give 9.
     */
    public static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
}
