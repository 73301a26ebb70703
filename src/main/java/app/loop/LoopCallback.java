/*
 * Receives dispatched loop messages, and the error when handling one throws.
 */
package app.loop;

import app.collect.IntKeyMap;

public interface LoopCallback {
	
	void onMessage(int msg, IntKeyMap params, Object extra);
	
	void onError(int msg,
		IntKeyMap params,
		Object extra,
		Throwable t);
}
