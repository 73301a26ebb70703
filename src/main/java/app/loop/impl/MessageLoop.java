/*
 * Base for message loops: holds the sender built from the callback, the optional metrics logger,
 * and a per-thread record of the loop bound to that thread, which subclasses set in bindToThread.
 */
package app.loop.impl;

import app.core.log.AbstractLogger;
import app.loop.LoopCallback;
import app.loop.MessageFilter;

public abstract class MessageLoop {
	
	public static final ThreadLocal<MessageLoop> CURRENT = new ThreadLocal();
	
	public MessageSender sender;
	public final MessageType mType;
	public AbstractLogger metrics;
	
	public MessageLoop(MessageType type) {
		this.mType = type;
	}
	
	public static MessageLoop current() {
		return CURRENT.get();
	}
	
	/**
	 * Only TYPE_DEFAULT has a pump; other types throw.
	 */
	public static Pump createPump(MessageType type) {
		
		switch (type) {
			case TYPE_DEFAULT:
				return new ConditionPump();
			default:
				throw new IllegalArgumentException("Not supported type -> " + type);
		}
	}
	
	public MessageFilter getMessageFilter() {
		return this.getAs(MessageFilter.class);
	}
	
	/**
	 * The sender is the only candidate; before setCallback it is null, so every class fails with
	 * IllegalStateException. getMessageFilter therefore returns the MessageSender.
	 */
	public <T> T getAs(Class<T> clazz) {
		if (clazz.isInstance(this.sender)) {
			return (T) this.sender;
		} else {
			throw new IllegalStateException("Unknown clazz cast of this MessageLoop");
		}
	}
	
	public void setCallback(LoopCallback callback) {
		
		if (callback != null) {
			// Each call replaces the sender.
			this.sender = new MessageSender(callback, this);
		} else {
			throw new IllegalArgumentException("callback can not be null");
		}
	}
	
	public void setMetrics(AbstractLogger metrics) {
		
		if (metrics != null) {
			this.metrics = metrics;
		} else {
			throw new IllegalArgumentException("MetricHandler can not be null");
		}
	}
	
	public abstract void bindToThread();
	
	public abstract void run();
	
	public abstract void enqueue(LoopMessage msg);
	
	public enum MessageType {
		TYPE_DEFAULT,
		TYPE_IO,
		TYPE_CUSTOM,
		TYPE_UI;
	}
	
}
