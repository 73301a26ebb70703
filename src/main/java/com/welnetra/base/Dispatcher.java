package com.welnetra.base;

import com.welnetra.base.collection.Params;
import com.welnetra.base.debug.Logger;
import com.welnetra.base.task.loop.MessageLoop;
import com.welnetra.base.task.metrics.TaskMetrics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * All instances use the name "c", so two dispatchers under one parent replace each other in its
 * child map.
 */
public class Dispatcher extends Module {
	private final static String TAG = "c";
	private List<MessageHandler> mObserverList = new CopyOnWriteArrayList<MessageHandler>();

	public Dispatcher() {
		this(null);
	}

	public Dispatcher(Module parent) {
		this(MessageLoop.LoopType.TYPE_UI, parent);
	}

	public Dispatcher(MessageLoop.LoopType loopType, Module parent) {
		// The metrics sink discards every record.
		super(loopType, TAG, new TaskMetrics() {
			@Override
			public void recordCount(String event, String targetId, int immediateCount, int delayedCount) {

			}

			@Override
			public void recordDuration(String event, String targetId, long duration) {

			}

			@Override
			public void recordError(String kind, Throwable error) {

			}
		}, parent);
	}

	public synchronized void subscribe(MessageHandler observer) {
		// Duplicates and null are ignored, so each observer is called at most once per event.
		if (observer != null && !mObserverList.contains(observer)) {
			mObserverList.add(observer);
		}
	}

	public synchronized void unsubscribe(MessageHandler observer) {
		if (observer != null && mObserverList.contains(observer)) {
			mObserverList.remove(observer);
		}
	}

	public synchronized boolean isRegistered(MessageHandler handler) {
		return mObserverList.contains(handler);
	}

	@Override
	public void handleMessage(int what, Params params, Object token) {
		try {
			// Iterates a snapshot of the list, so a subscribe or unsubscribe from another thread
			// during dispatch takes effect from the next event. Any exception ends dispatch for the
			// remaining handlers.
			for (MessageHandler handler : mObserverList) {
				// Each handler gets its own fresh result, so results are not shared between
				// handlers.
				boolean interrupt = handler.handleMessage(what, params, Params.create());
				if (interrupt) {
					break;
				}
			}
		} catch (Exception e) {
			handleError(what, params, token, e);
		}
	}

	@Override
	public void handleError(int what, Params params, Object token, Throwable error) {
		Logger.error(TAG, String.format("handle message error, event[%d], msg[%s]", what, error.toString()));
	}
}
