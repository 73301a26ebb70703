package com.welnetra.base;

import com.welnetra.base.collection.Params;

/**
 * Handlers are called in subscription order on the dispatcher's loop.
 */
public interface MessageHandler {
	/**
	 * when a event published in {@linkplain Dispatcher},will
	 * handled by all observers.if notify one observer to stop the Propagation,
	 * return true in method will interrupt other observers.
	 *
	 * @param event event id
	 * @param argument published event
	 * @param result empty params created for each observer
	 * @return true -- interrupt dispatch.
	 */
	boolean handleMessage(int event, Params argument, Params result);
}
