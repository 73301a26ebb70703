package com.welnetra.base.debug;

/**
 * Static helpers for runtime checks and error reporting. The class holds no state.
 */
public final class DebugAssert {

    /**
     * Always throws. The thrown RuntimeException wraps the innermost cause rather than the given
     * throwable.
     */
    public static void rethrowUnchecked(Throwable throwable) {
        throw new RuntimeException(getRootCause(throwable));
    }

    /**
     * Delegates with an empty message.
     */
    public static void check(boolean expression) {
        checkWithMessage(expression, "");
    }

    @SuppressWarnings("SameParameterValue")
    public static void checkWithMessage(boolean expression, String message) {
        if (!expression) {
            Logger.error("DebugAssert", "check failed: " + message);
        }
    }

    @SuppressWarnings("unused")
    public static void reportThrowable(Throwable throwable) {
        Logger.printThrowable(throwable);
    }

    /**
     * Walks the cause chain to its end. It stops when a cause points to itself, so a
     * self-referencing cause cannot loop forever.
     */
    private static Throwable getRootCause(Throwable throwable) {
        Throwable cause = throwable;
        while (cause.getCause() != null && cause != cause.getCause()) {
            cause = cause.getCause();
        }
        return cause;
    }
}
