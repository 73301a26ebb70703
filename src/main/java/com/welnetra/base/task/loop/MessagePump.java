/*
 * Blocks and wakes a loop thread: loop asks a PumpCallback for due work and sleep time; wake ends
 * a wait, quit stops looping.
 */
package com.welnetra.base.task.loop;

/**
 * 消息分发泵
 */
interface MessagePump {

    interface PumpCallback {
        boolean runImmediate(MessagePump pump);

        boolean runDelayed(MessagePump pump);

        boolean hasPending(MessagePump pump);

        boolean computeWait(MessagePump pump);
    }

    void loop(PumpCallback callback);

    void quit();

    void wake();

    void setNextWakeTime(long delayTime);
}
