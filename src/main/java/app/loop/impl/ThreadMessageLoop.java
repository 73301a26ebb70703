/*
 * Runs messages on its own thread through a Pump. enqueue puts immediate messages in a FIFO queue
 * and delayed ones in a queue ordered by due time, then wakes the pump. The pump calls
 * processImmediate, processDelayed, hasPending and prepareWait here; each call dispatches at most
 * one message or sets the wait timeout. bindToThread must run on the loop thread before run.
 */
package app.loop.impl;

import android.os.SystemClock;

import app.core.log.AbstractLogger;

import java.util.Comparator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.PriorityBlockingQueue;

public class ThreadMessageLoop extends MessageLoop implements Pump.PumpCallback {
	
	public final Pump pump;
	public Thread mThread;
	public final Queue<LoopMessage> delayedQueue;
	public final Queue<LoopMessage> immediateQueue;
	/**
	 * Latest delayed message for each token; a due message runs only if it is still the entry for
	 * its token.
	 */
	public final Map<String, LoopMessage> pendingByToken;
	
	public ThreadMessageLoop() {
		this(MessageType.TYPE_DEFAULT, createPump(MessageType.TYPE_DEFAULT));
	}
	
	public ThreadMessageLoop(MessageType type, Pump pump) {
		super(type);
		this.pump = pump;
		this.immediateQueue = new ConcurrentLinkedQueue();
		// Earliest when first; messages with equal times compare equal and keep no set order.
		this.delayedQueue = new PriorityBlockingQueue(21, new Comparator<LoopMessage>() {
			@Override
			public int compare(LoopMessage o1, LoopMessage o2) {
				return o1.when == o2.when ? 0 : (o1.when < o2.when ? -1 : 1);
			}
		});
		this.pendingByToken = new ConcurrentHashMap();
	}
	
	@Override
	public void bindToThread() {
		
		if (this.pump != null) {
			if (current() == null) {
				CURRENT.set(this);
				// Recorded so run can check that it is called on this same thread.
				this.mThread = Thread.currentThread();
			} else {
				throw new IllegalStateException("should only have one message loop per thread");
			}
		} else {
			throw new IllegalArgumentException("null pump is not allowed");
		}
	}
	
	public boolean isOnLoopThread() {
		return this == current() && Thread.currentThread() == this.mThread;
	}
	
	@Override
	public void run() {
		
		if (this.isOnLoopThread()) {
			try {
				this.pump.loop(this);
			} catch (Throwable throwable) {
				// An error escaping the pump is reported as a global error and ends run, which
				// stops this loop.
				this.reportError(AbstractLogger.ERROR_GLOBAL, throwable);
			}
		} else {
			throw new IllegalThreadStateException("call on the wrong thread");
		}
	}
	
	@Override
	public void enqueue(LoopMessage msg) {
		
		// Only delayed messages are indexed by token. A later message with the same token replaces
		// the entry, so the earlier one is skipped when it comes due. The token is recorded before
		// the message is queued, so the loop thread never finds a due message without its entry.
		if (msg.when > 0L) {
			this.pendingByToken.put(msg.getToken(), msg);
			this.delayedQueue.offer(msg);
		} else {
			this.immediateQueue.offer(msg);
		}
		
		this.notifyMetrics(AbstractLogger.MESSAGE_ENQUEUE, msg);
		this.pump.wakeUp();
	}
	
	@Override
	public boolean processImmediate(Pump pump) {
		
		if (this.immediateQueue.isEmpty()) {
			return false;
		} else {
			LoopMessage message = this.immediateQueue.remove();
			this.dispatchMessage(message);
			return true;
		}
	}
	
	@Override
	public boolean processDelayed(Pump pump) {
		
		if (this.delayedQueue.isEmpty()) {
			return false;
		} else {
			LoopMessage element = this.delayedQueue.element();
			// Only the head is checked; it is the earliest, so nothing later is due either.
			if (SystemClock.uptimeMillis() < element.when) {
				return false;
			} else {
				LoopMessage message = this.delayedQueue.remove();
				// Two delayed messages with code 3 and a null object share the token "3-null"; the
				// second replaced the first in the map, so the first is skipped and recycled when
				// due.
				if (message.equals(this.pendingByToken.get(message.getToken()))) {
					this.pendingByToken.remove(message.getToken());
					this.dispatchMessage(message);
				} else {
					this.notifyMetrics(AbstractLogger.MESSAGE_SKIP, message);
					message.recycle();
				}
				
				// Returns true even on a skip, so the pump loops again instead of sleeping.
				return true;
			}
		}
	}
	
	@Override
	public boolean hasPending(Pump pump) {
		
		if (!this.immediateQueue.isEmpty()) {
			return true;
		} else if (this.delayedQueue.isEmpty()) {
			return false;
		} else {
			LoopMessage element = this.delayedQueue.element();
			// A due head counts as pending, so the pump polls again rather than waiting.
			return SystemClock.uptimeMillis() >= element.when;
		}
	}
	
	@Override
	public boolean prepareWait(Pump pump) {
		
		if (!this.immediateQueue.isEmpty()) {
			return false;
		} else if (this.delayedQueue.isEmpty()) {
			pump.setTimeout(0L);
			return true;
		} else {
			LoopMessage element = this.delayedQueue.element();
			long now = SystemClock.uptimeMillis();
			if (now >= element.when) {
				return false;
			} else {
				// Head due at 1500 with now at 1200 gives a wait of at most 300 ms.
				pump.setTimeout(element.when - now);
				return true;
			}
		}
	}
	
	public final void dispatchMessage(LoopMessage message) {
		
		this.notifyMetrics(AbstractLogger.MESSAGE_EXECUTE, message);
		long nanoTime = System.nanoTime();
		
		long wall;
		// A runnable takes precedence over the callback; its failures are reported but do not
		// reach onError.
		if (message.runnable != null) {
			try {
				message.runnable.run();
			} catch (Throwable throwable) {
				this.reportError(AbstractLogger.ERROR_RUNNABLE, throwable);
			}
		} else {
			try {
				this.sender.getCallback().onMessage(message.what, message.params, message.obj);
			} catch (Throwable throwable) {
				this.sender.getCallback()
					.onError(message.what, message.params, message.obj, throwable);
				this.reportError(AbstractLogger.ERROR_MESSAGE, throwable);
			}
		}
		
		wall = System.nanoTime() - nanoTime;
		if (this.metrics != null) {
			// Code 0 messages are named by their tag; wall is the run time in nanoseconds.
			String name = message.what == 0 ? message.tag : this.metrics.formatInt(message.what);
			this.metrics.logWithDelay(AbstractLogger.MESSAGE_EXECUTE, name, wall);
		}
		
		// Returned to the pool once dispatched, so the message must not be used afterwards.
		message.recycle();
	}
	
	public final void notifyMetrics(String event, LoopMessage message) {
		
		if (this.metrics != null) {
			int immediateCount;
			int pendingCount;
			// Queue sizes are gathered only at LEVEL_INFO; otherwise -1 is logged for both.
			if (this.metrics.level() == AbstractLogger.LEVEL_INFO) {
				immediateCount = this.immediateQueue.size();
			} else {
				immediateCount = -1;
			}
			
			if (this.metrics.level() == AbstractLogger.LEVEL_INFO) {
				pendingCount = this.pendingByToken.size();
			} else {
				pendingCount = -1;
			}
			
			String name = message.what == 0 ? message.tag : this.metrics.formatInt(message.what);
			this.metrics.log(event, name, immediateCount, pendingCount);
		}
	}
	
	public final void reportError(String key, Throwable t) {
		
		if (this.metrics != null) {
			this.metrics.logError(key,t);
		}
	}
}
