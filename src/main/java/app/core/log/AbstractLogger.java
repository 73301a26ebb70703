/*
 * Base for loggers: subclasses record queue events with immediate and pending counts, errors and
 * delayed events, keyed by the tag and event strings declared here. The level defaults to debug
 * and integers are formatted as plain decimals.
 */
package app.core.log;

public abstract class AbstractLogger {

    public static int LEVEL_DEBUG = 1000;

    public static int LEVEL_INFO = 2000;

    public static String MESSAGE_ENQUEUE = "message_enqueue";
    public static String MESSAGE_EXECUTE = "message_execute";
    public static String MESSAGE_SKIP = "message_skip";

    public static String ERROR_GLOBAL = "error_global";
    public static String ERROR_RUNNABLE = "error_runnable";
    public static String ERROR_MESSAGE = "error_message";

    public abstract void log(String tag, String event, int immediateCount, int pendingCount);

    public abstract void logError(String tag, Throwable throwable);

    public abstract void logWithDelay(String tag, String event, long delay);

    public String formatInt(int i) {
        return String.valueOf(i);
    }

    public int level() {
        return LEVEL_DEBUG;
    }

}
