package com.welnetra.base;

import com.welnetra.base.collection.Params;
import com.welnetra.base.debug.Logger;
import com.welnetra.base.task.MessageCallback;
import com.welnetra.base.task.MessageQueue;
import com.welnetra.base.task.Poster;
import com.welnetra.base.task.loop.MessageLoop;
import com.welnetra.base.task.loop.MessageLoops;
import com.welnetra.base.task.metrics.TaskMetrics;
import com.welnetra.base.task.pool.ScheduledTaskExecutor;
import com.welnetra.base.thread.ThreadFactories;
import com.welnetra.base.util.EmptyUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class Module implements MessageCallback, MessageQueue, Poster {
	private final static String TAG = "a";

	private static final int DEFAULT_WORKER_THREAD_SIZE = 20;

	private final MessageLoop mLoop;

	private final Poster mTaskRunner;

	private final String name;

	private final Module parent;

	protected final Map<String, Module> childMap = new HashMap<>();

	protected Module(String name, TaskMetrics metrics, Module parent) {
		this(MessageLoop.LoopType.TYPE_DEFAULT, name, metrics, parent);
	}

	protected Module(MessageLoop.LoopType loopType, String name, TaskMetrics metrics, Module parent) {
		this(loopType, name, metrics, parent, DEFAULT_WORKER_THREAD_SIZE);
	}

	protected Module(MessageLoop.LoopType loopType, String name, TaskMetrics metrics, Module parent, int size) {
		this(loopType, name, metrics, parent, size,  null, null);
	}

	/**
	 * A non-null loop or poster is used as given, and then loopType, metrics or size are not used
	 * for it.
	 */
	Module(MessageLoop.LoopType loopType, String name, TaskMetrics metrics, Module parent, int size, MessageLoop loop,
	       Poster poster) {
		if (EmptyUtils.isEmpty(name)) {
			throw new IllegalArgumentException("moduleName should not be null");
		}
		this.name = name;
		this.parent = parent;
		// Registering with the parent happens before the loop exists, so the parent's map holds
		// this module before construction finishes.
		if (this.parent != null) {
			this.parent.addChild(this);
		}

		if (loop != null) {
			mLoop = loop;
		} else {
			this.mLoop = MessageLoops.create(loopType, name, this, metrics);
		}

		if (poster != null) {
			mTaskRunner = poster;
		} else {
			// Each module without an injected poster gets its own pool of worker threads, named
			// "<name>-worker".
			this.mTaskRunner = new ScheduledTaskExecutor(size, ThreadFactories.newNamedThreadFactory(name + "-worker", false));
		}
	}


	private void addChild(Module module) {
		// Children are keyed by name, so a second child with the same name replaces the first in
		// the map.
		childMap.put(module.getName(), module);
	}

	/**
	 * Throws NullPointerException for a root module, because parent is null there.
	 */
	protected final void notifyParent(int what, Params params) {
		parent.put(what, params);
	}

	/**
	 * Only acts on the module's own loop thread. From any other thread it logs and returns without
	 * quitting or detaching.
	 */
	protected final void shutdown() {
		if (!mLoop.isCurrentThread()) {
			Logger.error(TAG, "Check fail due to Should run in Controller loop");
			return;
		}
		mLoop.quit();
		if (this.parent != null) {
			this.parent.childMap.remove(this.name);
		}
	}

	public final String getName() {
		return this.name;
	}

	@Override
	public final boolean put(int what, Params params) {
		return mLoop.getQueue().put(what, params);
	}


	public boolean put(int what) {
		return put(what, null);
	}

	public boolean putDelayed(int what, long delay, TimeUnit unit) {
		return putDelayed(what, null, this, delay, unit);
	}

	public boolean putDelayed(int what, Params params, long delay, TimeUnit unit) {
		return putDelayed(what, params, this, delay, unit);
	}

	public boolean postDelayed(Runnable task, long delay, TimeUnit unit) {
		return postDelayed(task, null, delay, unit);
	}

	@Override
	public final boolean putDelayed(int what, Params params, Object token, long delay, TimeUnit unit) {
		return mLoop.getQueue().putDelayed(what, params, token, delay, unit);
	}

	@Override
	public void remove(int what) {
		mLoop.getQueue().remove(what);
	}

	@Override
	public final void remove(int what, Object token) {
		mLoop.getQueue().remove(what, token);
	}

	@Override
	public boolean post(Runnable task) {
		return mTaskRunner.post(task);
	}

	@Override
	public boolean post(Runnable task, String name) {
		return mTaskRunner.post(task, name);
	}

	@Override
	public boolean postDelayed(Runnable task, String name, long delay, TimeUnit unit) {
		return mTaskRunner.postDelayed(task, name, delay, unit);
	}

	@Override
	public void remove(Runnable task) {
		mTaskRunner.remove(task);
	}
}
