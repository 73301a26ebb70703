/*
 * Hands off a message code with parameters, returning whether it was accepted.
 */
package app.loop;

import app.collect.IntKeyMap;

public interface MessageFilter {
	
	boolean filter(int msg, IntKeyMap params);
}
