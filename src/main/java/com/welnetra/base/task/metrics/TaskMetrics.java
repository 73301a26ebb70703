package com.welnetra.base.task.metrics;

/**
 * Base for recording metrics relevant to message queue use.
 */
public abstract class TaskMetrics {
    /**
     * Thresholds are static and mutable, so changing one affects every TaskMetrics instance.
     */
    public static int slowQueueMillis = 1000;
    public static int slowExecuteMillis = 2000;
    // Event names
    public static String enqueueEvent = "message_enqueue";
    public static String executeEvent = "message_execute";
    public static String skipEvent = "message_skip";
    public static String globalErrorEvent = "error_global";
    public static String runnableErrorEvent = "error_runnable";
    public static String messageErrorEvent = "error_message";

    /**
     * Instance accessor over the static field, so subclasses can override the threshold per
     * instance.
     */
    public int getSlowQueueMillis() {
        return slowQueueMillis;
    }

    /**
     * Records a duration for an event.
     *
     * @param duration time passed (nanoseconds, as the loop measures it with System.nanoTime)
     */
    public abstract void recordDuration(String event, String targetId, long duration);

    /**
     * Records a pair of counts for an event.
     */
    public abstract void recordCount(String event, String targetId, int immediateCount, int delayedCount);

    /**
     * Records an error of the given kind.
     *
     * @param error the thrown error
     */
    public abstract void recordError(String kind, Throwable error);

    /**
     * Base form is the plain decimal text, e.g. 404 gives "404"; subclasses may map codes to
     * names.
     */
    public String toCodeString(int code) {
        return String.valueOf(code);
    }
}
