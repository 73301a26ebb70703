/*
 * Builds ThreadFactory instances that give each new thread a name, priority and daemon flag; the
 * shorter overload uses Thread.MIN_PRIORITY as the priority.
 */
package com.welnetra.base.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadFactories {

    public static ThreadFactory newNamedThreadFactory(String name, boolean daemon) {
        return newNamedThreadFactory(name, Thread.MIN_PRIORITY, daemon);
    }

    public static ThreadFactory newNamedThreadFactory(String name, int priority, boolean daemon) {
        return new ThreadFactory() {
            private final AtomicInteger threadCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                // Each factory has its own counter starting at 1, so its threads are named
                // "name#1", "name#2" and so on, without duplicates even under concurrent calls.
                Thread thread = new Thread(r, name + '#' +  threadCount.getAndIncrement());
                thread.setPriority(priority);
                thread.setDaemon(daemon);
                return thread;
            }
        };
    }
}
