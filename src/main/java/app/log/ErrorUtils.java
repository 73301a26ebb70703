/*
 * Small error helpers that log failures through TrackingLog instead of throwing, except rethrow,
 * which wraps the deepest cause in a RuntimeException.
 */
package app.log;

public final class ErrorUtils {
	
	public static void check(boolean expression) {
		checkWithMessage(expression, "");
	}
	
	public static void checkWithMessage(boolean expression, String message) {
		if (!expression) TrackingLog.error("ErrorUtils", "check failed: " + message);
	}
	
	public static void reportError(Throwable cause) {
		TrackingLog.errorWithThrowable("ErrorUtils", "reported error", cause);
	}
	
	public static void rethrow(Throwable t) {
		throw new RuntimeException(getRootCause(t));
	}
	
	/**
	 * Stops at a throwable with no cause or whose cause is itself.
	 */
	public static Throwable getRootCause(Throwable t) {
		
		while (true) {
			final Throwable cause = t.getCause();
			if (cause == null || t == cause) break;
			t = cause;
		}
		return t;
	}
}
