/*
 * Delivers loop messages through an Android Handler on a given Looper, the main one by default.
 * Only the code and parameters reach the Handler message; its callback passes them to the sender's
 * LoopCallback with a null extra and routes failures to onError and the metrics logger.
 */
package app.loop.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.collect.IntKeyMap;
import app.core.log.AbstractLogger;
import app.log.TrackingLog;

public class LooperMessageLoop extends MessageLoop {
	
	public static final String TAG = "k";
	
	public final Handler mHandler;
	public final Looper looper;
	public final Thread mThread;
	public final Handler.Callback mHandlerCallback;
	
	{
		this.mHandlerCallback = new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				
				boolean handled = true;
				final IntKeyMap params = (IntKeyMap) msg.obj;
				try {
					LooperMessageLoop.this.sender.getCallback().onMessage(msg.what, params, null);
				} catch (Throwable t) {
					handled = false;
					TrackingLog.errorWithThrowable(TAG,
						"uncaught message callback exception",
						t);
					LooperMessageLoop.this.sender.getCallback()
						.onError(msg.what, params, null, t);
					LooperMessageLoop.reportFailure(LooperMessageLoop.this, AbstractLogger.ERROR_MESSAGE, t);
				}
				
				return handled;
			}
		};
	}
	
	public LooperMessageLoop() {
		this(MessageType.TYPE_UI, Looper.getMainLooper());
	}
	
	public LooperMessageLoop(MessageType type, Looper looper) {
		super(type);
		this.looper = looper;
		this.mThread = looper.getThread();
		this.mHandler = new Handler(looper, this.mHandlerCallback);
	}
	
	public static void reportFailure(LooperMessageLoop loop, String name, Throwable t) {
		loop.reportError(name, t);
	}
	
	@Override
	public void bindToThread() {
		
		// Binds to the calling thread, such as the factory's start-up thread, not to the Looper's
		// thread.
		if (this.looper != null) {
			if (current() == null) {
				CURRENT.set(this);
			} else {
				throw new IllegalStateException("should only have one message loop per thread");
			}
		} else {
			throw new IllegalArgumentException("null pump is not allowed");
		}
	}
	
	/**
	 * Empty because the Looper's own thread delivers the messages.
	 */
	@Override
	public void run() {}
	
	@Override
	public void enqueue(LoopMessage msg) {
		
		Message message = Message.obtain(this.mHandler, msg.what, msg.params);
		// when is in uptime milliseconds, the clock sendMessageAtTime expects; zero sends at once.
		if (msg.when > 0L) {
			this.mHandler.sendMessageAtTime(message, msg.when);
		} else {
			this.mHandler.sendMessage(message);
		}
		
	}
	
	public final void reportError(String key, Throwable t) {
		
		if (this.metrics != null) {
			this.metrics.logError(key, t);
		}
	}
	
}
