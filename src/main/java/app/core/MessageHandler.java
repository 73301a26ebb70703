package app.core;

import app.collect.IntKeyMap;

/**
 * Listener of a {@link UiModule}; handlers are called in the order they were added.
 */
public interface MessageHandler {

	/**
	 * @param id message code
	 * @param args params the message was sent with
	 * @param result empty map created for each handler
	 * @return true to stop the dispatch to the remaining handlers
	 */
	boolean handleMessage(int id, IntKeyMap args, IntKeyMap result);
}
