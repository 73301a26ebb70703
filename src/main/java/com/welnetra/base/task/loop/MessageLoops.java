/*
 * Creates a loop of the requested type and starts a named thread that installs the callback and
 * metrics, prepares the loop and runs it. A CountDownLatch makes create return only after prepare
 * has bound the loop to that thread.
 */
package com.welnetra.base.task.loop;

import com.welnetra.base.task.MessageCallback;
import com.welnetra.base.task.metrics.TaskMetrics;

import java.util.concurrent.CountDownLatch;

public class MessageLoops {

    public static MessageLoop create(final MessageLoop.LoopType type, final String name,
                                     final MessageCallback callback,
                                     final TaskMetrics metrics) {
        if (callback == null) {
            throw new IllegalArgumentException("callback should not be null");
        }

        final MessageLoop loop;
        switch (type) {
            case TYPE_DEFAULT:
                loop = new QueueMessageLoop();
                break;
            case TYPE_UI:
                loop = new HandlerMessageLoop();
                break;
            default:
                throw new UnsupportedOperationException("unsupported MessageLoop type at this time");
        }


        // The latch is counted down only after prepare has succeeded.
        final CountDownLatch ready = new CountDownLatch(1);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The dispatcher has to exist before prepare and loop. Metrics are set only
                    // when given, because setMetricHandler rejects null.
                    loop.setCallback(callback);
                    if (metrics != null) {
                        loop.setMetricHandler(metrics);
                    }
                    loop.prepare();
                    ready.countDown();
                    loop.loop();
                } catch (Throwable ex) {
                    // Any failure in setup or in the loop ends the thread with its interrupt flag
                    // set; nothing reaches the caller.
                    Thread.currentThread().interrupt();
                }
            }
        });
        thread.setName(name);
        // non-daemon: the thread keeps the process alive until the loop ends
        thread.setDaemon(false);
        thread.start();

        boolean interrupted = false;
        while (true) {
            try {
                ready.await();
                if (interrupted) Thread.currentThread().interrupt();
                return loop;
            } catch (InterruptedException e) {
                // The thread starts the loop anyway, so the caller waits on for it and keeps its
                // interrupt flag.
                interrupted = true;
            }
        }
    }

}
