/*
 * Runs a loop that handles ready work and otherwise sleeps on a lock condition. Busy passes repeat
 * at once; idle ones wait for wakeUp or for the timeout set in prepareWait. Clearing running stops
 * the loop after the current callback.
 */
package app.loop.impl;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ConditionPump implements Pump {
	
	public final Lock mLock;
	public final Condition condition;
	public long timeoutMillis;
	public volatile boolean running;
	
	public ConditionPump() {
		this(new ReentrantLock());
	}
	
	public ConditionPump(Lock lock) {
		this.mLock = lock;
		this.condition = this.mLock.newCondition();
		this.timeoutMillis = 0L;
		this.running = true;
	}
	
	@Override
	public void loop(PumpCallback cb) {
		boolean immediate;
		boolean delayed;
		while (true) {
			immediate = false;
			immediate |= cb.processImmediate(this);
			if (!this.running) {
				return;
			}
			
			delayed = false;
			delayed |= cb.processDelayed(this);
			if (!this.running) {
				return;
			}
			
			if (immediate || delayed) {
				continue;
			}
			
			boolean pending = cb.hasPending(this);
			if (!this.running) {
				return;
			}
			
			// prepareWait checks the queues under the lock and wakeUp signals under it too, so
			// work queued after that check is signalled only after await releases the lock. A
			// failed tryLock just repeats the pass.
			if (!pending && this.mLock.tryLock()) {
				try {
					if (cb.prepareWait(this)) {
						// A timeout of zero means waiting with no limit until signalled.
						if (this.timeoutMillis == 0L) {
							this.condition.await();
						} else {
							this.condition.awaitNanos(TimeUnit.MILLISECONDS.toNanos(this.timeoutMillis));
						}
					}
				} catch (InterruptedException e) {
					// an interrupted wait simply resumes the loop
				} finally {
					this.mLock.unlock();
				}
			}
		}
	}
	
	@Override
	public void wakeUp() {
		this.mLock.lock();
		
		try {
			this.condition.signal();
		} finally {
			this.mLock.unlock();
		}
		
	}
	
	@Override
	public void setTimeout(long timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}
}
