/*
 * Routes messages to registered handlers through a UI message loop that has this object as its
 * callback. sendMessage hands each message to the loop's filter, and the loop then calls
 * onMessage. onMessage offers the message to handlers in registration order until one returns
 * true. A handler that throws ends that dispatch, and the error is logged through onError.
 */
package app.core;

import app.collect.IntKeyMap;
import app.core.log.AbstractLogger;
import app.log.TrackingLog;
import app.loop.LoopCallback;
import app.loop.MessageFilter;
import app.loop.impl.MessageLoop;
import app.loop.impl.MessageLoopFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Message bus whose messages are handed to its listeners on the main looper.
 */
public class UiModule implements LoopCallback, MessageFilter {
	private static final String TAG = "c";

	// Listeners are added and removed from other threads while a message is handed on.
	private final List<MessageHandler> mListeners = new CopyOnWriteArrayList<>();

	private final MessageLoop mLoop;

	public UiModule() {
		// The loop's own logging is discarded, so only handler errors are reported, through
		// onError.
		mLoop = MessageLoopFactory.createLoop(MessageLoop.MessageType.TYPE_UI, TAG, this, new AbstractLogger() {
			@Override
			public void log(String tag, String event, int immediateCount, int pendingCount) {
			}

			@Override
			public void logError(String tag, Throwable throwable) {
			}

			@Override
			public void logWithDelay(String tag, String event, long delay) {
			}
		});
	}

	public synchronized void addListener(MessageHandler listener) {
		// Null and duplicate listeners are ignored, so a handler runs at most once per message.
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public synchronized void removeListener(MessageHandler listener) {
		mListeners.remove(listener);
	}

	public synchronized boolean hasListener(MessageHandler listener) {
		return mListeners.contains(listener);
	}

	@Override
	public boolean filter(int what, IntKeyMap params) {
		return mLoop.getMessageFilter().filter(what, params);
	}

	public boolean sendMessage(int what, IntKeyMap params) {
		return filter(what, params);
	}

	@Override
	public void onMessage(int id, IntKeyMap params, Object extra) {
		try {
			for (MessageHandler listener : mListeners) {
				// Each handler gets its own empty result map, and that map is not passed on to the
				// next handler.
				if (listener.handleMessage(id, params, IntKeyMap.create())) {
					break;
				}
			}
		} catch (Exception e) {
			onError(id, params, extra, e);
		}
	}

	@Override
	public void onError(int id, IntKeyMap params, Object extra, Throwable t) {
		TrackingLog.error(TAG, "handle message error, event[%d], msg[%s]", id, t.toString());
	}
}
