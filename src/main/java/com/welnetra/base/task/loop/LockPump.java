package com.welnetra.base.task.loop;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 消息泵经典实现
 * 这个类和水泵一样，用来控制消息队列中的消息流
 * Note:
 *      Controller about MessageQueue , use jdk lock way
 *      sometimes may use "spin" + "lock + wait" at here
 */
class LockPump implements MessagePump {

    private final Lock lock;

    // condition 依赖于 lock ---> 主要用于线程之间的协调
    // java 内置的提供 等待和唤醒分方法 (Object.wait 和 Object.notify)
    // 作用上和 condition.await 和 condition.signal 方法类似
    // 区别在于，condition 可以绑定多个 condition  Object 只能绑定一个
    // await 和 signal 必须在锁 lock 中执行
    private final Condition hasWork;

    private long nextWakeTime;

    private volatile boolean running;

    /**
     *  default construct will use "ReentrantLock"
     *  @see ReentrantLock
     */
    public LockPump() {
        this(new ReentrantLock());
    }

    LockPump(Lock lock) {
        this.lock = lock;
        this.hasWork = lock.newCondition();
        nextWakeTime = 0;
        running = true;
    }

    //pump loop for messages
    @Override
    public void loop(PumpCallback callback) {
        while (true) {

            boolean workDone = callback.runImmediate(this);
            // Running is checked after each step so that quit, called from a message, stops the
            // loop without doing more work.
            if (!running) return;
            workDone |= callback.runDelayed(this);
            if (!running) return;
            if (workDone) continue;
            boolean pending = callback.hasPending(this);
            if (!running) return;
            // When tryLock fails, a wake may be in progress, so the loop goes round again instead
            // of blocking.
            if (pending || !lock.tryLock()) continue;  //retry while work is pending or the lock is busy

            try {
               // Work is checked again under the lock. A wake sent after this check must wait for
               // the lock, and so cannot arrive before await starts.
               if (callback.computeWait(this)) {
                   if (nextWakeTime == 0) {
                       hasWork.await();
                   } else {
                       // The wait may end early on a signal or a spurious wakeup; the loop then
                       // checks the queues again.
                       hasWork.awaitNanos(TimeUnit.MILLISECONDS.toNanos(nextWakeTime));
                   }
               }
            } catch (InterruptedException ex) {
                // just a interference or interruption
                //ignore the InterruptedException to do nothing.
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public void quit() {
        running = false;
    }

    @Override
    public void wake() {
        // Signal needs the lock held. Taking it here blocks until the pump is awaiting or has let
        // go of the lock.
        lock.lock();
        try {
            hasWork.signal();
        } finally {
            lock.unlock();
        }
    }
    //set time for next pump, in milliseconds
    @Override
    public void setNextWakeTime(long delayTime) {
        // Read only by the loop thread, from inside computeWait while the lock is held.
        this.nextWakeTime = delayTime;
    }

}
