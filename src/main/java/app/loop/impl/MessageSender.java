/*
 * Turns send requests into pooled LoopMessages with a due time and hands them to its loop's
 * enqueue.
 */
package app.loop.impl;

import android.os.SystemClock;

import app.collect.IntKeyMap;
import app.loop.LoopCallback;
import app.loop.MessageFilter;
import app.loop.TaggedCallback;

import java.util.concurrent.TimeUnit;

public class MessageSender implements MessageFilter, TaggedCallback {
	
	public final LoopCallback mCallback;
	public final MessageLoop loop;
	
	public MessageSender(LoopCallback callback,
		MessageLoop loop) {
		
		this.mCallback = callback;
		this.loop = loop;
	}
	
	public LoopCallback getCallback() {
		return this.mCallback;
	}
	
	@Override
	public boolean filter(int msg, IntKeyMap params) {
		// Sends at once, with the sender itself as the extra object.
		return this.sendDelayed(msg, params, 0L, TimeUnit.MILLISECONDS);
	}
	
	public boolean sendDelayed(int msg,
		IntKeyMap params,
		long delay,
		TimeUnit unit) {
		
		return this.send(msg, params, this, delay, unit);
	}
	
	public boolean send(int msg,
		IntKeyMap params,
		Object extra,
		long delay,
		TimeUnit unit) {
		
		// Code 0 is refused: nothing is queued and false is returned.
		if (msg == 0) {
			return false;
		} else {
			LoopMessage message = LoopMessage.obtainWith(msg, params, extra);
			message.when = this.computeWhen(delay, unit);
			this.loop.enqueue(message);
			return true;
		}
	}
	
	public final long computeWhen(long delay, TimeUnit unit) {
		// A 2 second delay gives uptime plus 2000; zero, negative or sub-millisecond delays give
		// 0, meaning immediate.
		long delayMills = unit.toMillis(delay);
		return delayMills > 0L ? SystemClock.uptimeMillis() + delayMills : 0L;
	}
	
}
