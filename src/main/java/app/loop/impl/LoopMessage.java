/*
 * Pooled message record: obtain reuses up to 50 recycled instances from a linked free list,
 * recycle clears the fields and returns the instance to that list, and the token links delayed
 * messages that replace one another.
 */
package app.loop.impl;

import android.text.TextUtils;

import app.collect.IntKeyMap;

public class LoopMessage {
	
	public static final Object POOL_LOCK = new Object();
	public static int poolSize = 0;
	public static LoopMessage pool;
	
	public LoopMessage next;
	public int what;
	public IntKeyMap params;
	public long when;
	public Object obj;
	public Runnable runnable;
	public String tag;
	public String token;
	public int flags;
	
	public static LoopMessage obtain() {
		
		if (pool != null) {
			synchronized (POOL_LOCK) {
				if (pool != null) {
					LoopMessage msg = pool;
					pool = msg.next;
					msg.next = null;
					msg.flags = 0;
					poolSize--;
					return msg;
				}
			}
		}
		
		return new LoopMessage();
	}
	
	/**
	 * Joins the code and the object with a dash, so code 7 with a null object gives "7-null".
	 */
	public static String makeToken(int msg, Object obj) {
		
		final StringBuffer sb = new StringBuffer();
		sb.append(msg);
		sb.append('-');
		sb.append(obj);
		return sb.toString();
	}
	
	public static LoopMessage obtainWith(int msg, IntKeyMap params, Object obj) {
		LoopMessage message = obtain();
		message.what = msg;
		message.params = params;
		message.obj = obj;
		return message;
	}
	
	public void recycle() {
		
		// Bit 1 of flags is set by recycleUnchecked and cleared by obtain, so recycling a message
		// that is already in the pool throws.
		if (!this.isInUse()) {
			this.recycleUnchecked();
		} else {
			throw new IllegalStateException(
				"This message cannot be recycled because it " + "is still in use.");
		}
	}
	
	public String getToken() {
		
		if (TextUtils.isEmpty(this.token)) {
			this.token = makeToken(this.what, this.obj);
		}
		
		return this.token;
	}
	
	public boolean isInUse() {
		return (this.flags & 1) == 1;
	}
	
	public final void recycleUnchecked() {
		this.what = 0;
		this.params = null;
		this.when = 0L;
		this.obj = null;
		this.runnable = null;
		this.tag = null;
		this.token = null;
		this.flags = 1;
		
		// Once 50 messages are pooled, the cleared instance is left to the garbage collector.
		if (poolSize < 50) {
			synchronized (POOL_LOCK) {
				if (poolSize < 50) {
					this.next = pool;
					pool = this;
					++poolSize;
				}
			}
		}
	}
}
