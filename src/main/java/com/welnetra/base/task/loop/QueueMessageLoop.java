/*
 * Runs messages on one thread through a MessagePump. enqueue puts each message in a FIFO immediate
 * queue, or in a deadline-ordered priority queue when it has an uptime, and then wakes the pump.
 * On the loop thread the pump calls runImmediate, runDelayed, hasPending and computeWait, the last
 * telling it how long to sleep. timedByKey holds the live timed messages: removal only drops a
 * key, and the stale queue entry is skipped when due. prepare must run on the thread that then
 * calls loop and quit.
 */
package com.welnetra.base.task.loop;

import android.os.SystemClock;

import com.welnetra.base.task.metrics.TaskMetrics;

import java.util.Comparator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 控制 MessagePump
 */
public class QueueMessageLoop extends MessageLoop implements MessagePump.PumpCallback {

    private final MessagePump pump;
    private final Queue<LoopMessage> immediateQueue;
    private final Queue<LoopMessage> timedQueue;
    /**
     * Maps each key to its newest live timed message; entries of timedQueue that are missing here
     * were cancelled or superseded.
     */
    private final Map<String, LoopMessage> timedByKey;

    /**
     * Set by prepare; isCurrentThread checks it to confine loop and quit to that thread.
     */
    private Thread loopThread;

    /**
     * default constructor is "TYPE_DEFAULT" and use "LockPump"
     *
     * @see LockPump
     */
    public QueueMessageLoop() {
        this(LoopType.TYPE_DEFAULT, MessageLoop.createPump(LoopType.TYPE_DEFAULT));
    }

    QueueMessageLoop(LoopType type, MessagePump pump) {
        super(type);
        this.pump = pump;
        immediateQueue = new ConcurrentLinkedQueue<>();
        // Earliest deadline first: 300 comes before 500. Equal deadlines compare as 0, and the
        // queue gives no FIFO order among them.
        timedQueue = new PriorityBlockingQueue<>(21,
                new Comparator<LoopMessage>() { // 有优先级的阻塞优先队列
                    @Override
                    public int compare(LoopMessage o1, LoopMessage o2) {
                        long uptime1 = o1.uptime;
                        long uptime2 = o2.uptime;
                        if (uptime1 == uptime2) {
                            return 0;
                        }
                        // Comparing directly, instead of returning a difference cast to int,
                        // avoids overflow on large gaps.
                        return uptime1 < uptime2 ? -1 : 1;
                    }
                });
        timedByKey = new ConcurrentHashMap<>();
    }


    @Override
    public void prepare() {
        if (pump == null) throw new IllegalArgumentException("null pump is not allowed");

        // The thread-local CURRENT allows one loop per thread.
        if (MessageLoop.current() == null) {
            CURRENT.set(this);
            loopThread = Thread.currentThread();
            return;
        }
        throw new IllegalStateException("should only have one message loop per thread");
    }

    @Override
    public boolean isCurrentThread() {
        return this == MessageLoop.current() &&
                Thread.currentThread() == loopThread;
    }

    @Override
    public void loop() {
        // A Throwable escaping the pump ends the loop and is only reported to metrics.
        if (isCurrentThread()) {
            try {
                pump.loop(this);
            } catch (Throwable ex) {
                reportError(TaskMetrics.globalErrorEvent, ex);
            }
            return;
        }
        throw new IllegalThreadStateException("call on the wrong thread");
    }

    @Override
    public void quit() {
        // Only the loop thread may quit, for example from a dispatched runnable or handler.
        if (isCurrentThread()) {
            pump.quit();
            pump.wake(); // unblock a waiting pump so it sees the quit flag
            return;
        }
        throw new IllegalThreadStateException("call on the wrong thread");
    }

    @Override
    void enqueue(LoopMessage message) {
        // offer() 始终为 true ， add() 在 PriorityBlockingQueue 中 也是调用 offer 方式
        if (message.uptime > 0) {
            // The key is recorded before the offer, so the loop never takes a message whose key is
            // not yet stored. A later message with the same key replaces the earlier one in
            // timedByKey, so only the newest is dispatched and the older one is skipped when due.
            timedByKey.put(message.key(), message);
            timedQueue.offer(message);
        } else {
            immediateQueue.offer(message);
        }
        reportMetrics(TaskMetrics.enqueueEvent, message);
        pump.wake();
    }

    @Override
    void removeByKey(String key) {
        // The message stays in timedQueue until due, and runDelayed then recycles it unrun.
        // Immediate messages have no entry and can't be cancelled here.
        timedByKey.remove(key);
    }

    @Override
    void removeMessages(int what, Object token) {
        // For example, what 5 with token t gives the key "5-" plus t's string form.
        removeByKey(LoopMessage.keyOf(what, token));
    }

    @Override
    public boolean runImmediate(MessagePump pump) {
        // Takes one message per call; true makes the pump loop again without sleeping.
        if (immediateQueue.isEmpty()) return false;
        dispatch(immediateQueue.remove());
        return true;
    }

    @Override
    public boolean runDelayed(MessagePump pump) {
        if (timedQueue.isEmpty()) return false;

        long currentTick = SystemClock.uptimeMillis();

        LoopMessage loopMessage = timedQueue.element();
        // For example, at tick 1000 a head due at 1200 is not ready, and nothing later can be,
        // because the head has the earliest deadline.
        if (currentTick < loopMessage.uptime) {
            return false;
        }
        // Another thread may have offered an earlier deadline in between, but that message is due
        // as well.
        loopMessage = timedQueue.remove();
        //drop message that already removed from queue
        if (loopMessage.equals(timedByKey.get(loopMessage.key()))) {
            // The key is dropped before dispatch so a handler can re-post the same key without
            // losing its new message.
            timedByKey.remove(loopMessage.key());
            dispatch(loopMessage);
        } else {
            // Returns true anyway, since draining a stale entry counts as work.
            reportMetrics(TaskMetrics.skipEvent, loopMessage);
            loopMessage.recycle();
        }
        return true;
    }

    @Override
    public boolean hasPending(MessagePump pump) {
        if (!immediateQueue.isEmpty()) {
            return true;
        }

        if (timedQueue.isEmpty()) {
            return false;
        }

        // For example, at tick 1000 a head due at 1000 is pending, so the pump retries instead of
        // sleeping.
        return SystemClock.uptimeMillis() >= timedQueue.element().uptime;
    }

    @Override
    public boolean computeWait(MessagePump pump) {
        if (!immediateQueue.isEmpty()) {
            return false;
        }

        if (timedQueue.isEmpty()) {
            // A wake time of 0 makes LockPump wait with no timeout until wake.
            pump.setNextWakeTime(0);
            return true;
        }

        LoopMessage message = timedQueue.element();
        long currentTick = SystemClock.uptimeMillis();
        if (currentTick >= message.uptime) {
            return false;
        } else {
            // For example, at tick 1000 a deadline of 1250 sleeps 250 ms.
            pump.setNextWakeTime(message.uptime - currentTick);
            return true;
        }
    }

    /**
     * Runnable errors are only reported to metrics; message errors also go to handleError with the
     * message's token.
     */
    private void dispatch(LoopMessage message) {

        reportMetrics(TaskMetrics.executeEvent, message);

        long startTime = System.nanoTime();

        if (message.callback != null) {
            try {
                message.callback.run();
            } catch (Throwable ex) {
                reportError(TaskMetrics.runnableErrorEvent, ex);
            }
        } else {
            try {
                poster.getCallback().handleMessage(message.what, message.obj, message.token);
            } catch (Throwable ex) {
                poster.getCallback().handleError(message.what, message.obj, message.token, ex);
                reportError(TaskMetrics.messageErrorEvent, ex);
            }
        }
        long duration = System.nanoTime() - startTime;
        if (metricHandler != null) {
            // Records elapsed nanoseconds under the label for runnables or under the code string
            // for messages.
            metricHandler.recordDuration(TaskMetrics.executeEvent,
                    message.what == 0 ? message.label : metricHandler.toCodeString(message.what),
                    duration);
        }
        // The message returns to the pool, so no caller may hold on to a LoopMessage after
        // dispatch.
        message.recycle();
    }

    private void reportMetrics(String event, LoopMessage message) {
        if (metricHandler == null) return;

        // Counts are sent only when the slow threshold equals slowExecuteMillis, and -1 otherwise.
        // delayedCount uses timedByKey, so stale queue entries are not counted.
        int immediateCount = metricHandler.getSlowQueueMillis() == TaskMetrics.slowExecuteMillis
                ? immediateQueue.size() : -1;
        int delayedCount = metricHandler.getSlowQueueMillis() == TaskMetrics.slowExecuteMillis
                ? timedByKey.size() : -1;

        metricHandler.recordCount(event,
                message.what == 0 ? message.label : metricHandler.toCodeString(message.what),
                immediateCount,
                delayedCount);
    }

    private void reportError(String event, Throwable throwable) {
        if (metricHandler == null) return;

        metricHandler.recordError(event, throwable);
    }

}
