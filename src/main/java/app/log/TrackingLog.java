/*
 * Writes log lines under the fixed tag TRACKING, checking Log.isLoggable for each level first and
 * prefixing the entry in brackets, so info("Net", "took %d ms", 12) logs "[Net]took 12 ms".
 */
package app.log;

import android.util.Log;

public final class TrackingLog {
	
	public static void verbose(String entry, String msg, Object... param) {
		if (Log.isLoggable("TRACKING", Log.VERBOSE)) Log.println(Log.VERBOSE, "TRACKING", format("[" + entry + "]" + msg, param));
	}
	
	public static void error(String entry, String msg, Object... param) {
		if (Log.isLoggable("TRACKING", Log.ERROR)) Log.println(Log.ERROR, "TRACKING", format("[" + entry + "]" + msg, param));
	}
	
	public static void errorWithThrowable(String entry, String msg, Throwable t) {
		if (Log.isLoggable("TRACKING", Log.ERROR)) Log.e("TRACKING", "[" + entry + "]" + msg, t);
	}
	
	public static void warning(String entry, String msg, Object... param) {
		if (Log.isLoggable("TRACKING", Log.WARN)) Log.println(Log.WARN, "TRACKING", format("[" + entry + "]" + msg, param));
	}
	
	public static void info(String entry, String msg, Object... param) {
		if (Log.isLoggable("TRACKING", Log.INFO)) Log.println(Log.INFO, "TRACKING", format("[" + entry + "]" + msg, param));
	}
	
	public static void debug(String entry, String msg, Object... param) {
		if (Log.isLoggable("TRACKING", Log.DEBUG))
			Log.d("TRACKING", format("[" + entry + "]" + msg, param));
	}
	
	/**
	 * String.format runs only when arguments are given, so a message with a literal percent sign
	 * and no arguments is logged unchanged; the bracketed entry is part of the format string.
	 */
	public static String format(String msg, Object[] param) {
		
		if (param.length > 0) msg = String.format(msg, param);
		return msg;
	}
}
