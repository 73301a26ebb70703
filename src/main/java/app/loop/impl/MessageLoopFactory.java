/*
 * Builds a loop of the given type and starts a named non-daemon thread that wires the callback and
 * metrics, binds the loop, then runs it.
 */
package app.loop.impl;

import app.core.log.AbstractLogger;
import app.log.ErrorUtils;
import app.loop.LoopCallback;

import java.util.concurrent.CountDownLatch;

public class MessageLoopFactory {
	
	public static MessageLoop createLoop(MessageLoop.MessageType messageType,
		final String loopName,
		LoopCallback callback,
		AbstractLogger metrics) {
		if (callback == null) {
			throw new IllegalArgumentException("callback should not be null");
		} else {
			// TYPE_DEFAULT gets a pumped ThreadMessageLoop and TYPE_UI a main-Looper loop; other
			// types throw.
			final MessageLoop loop;
			switch (messageType) {
				case TYPE_DEFAULT:
					loop = new ThreadMessageLoop();
					break;
				case TYPE_UI:
					loop = new LooperMessageLoop();
					break;
				default:
					throw new UnsupportedOperationException(
						"unsupported MessageLoop type at this time");
			}
			
			// Blocks the caller until the loop is bound, so the returned loop is ready to accept
			// messages; a setup that throws releases the caller with its error.
			final CountDownLatch latch = new CountDownLatch(1);
			final Throwable[] failure = new Throwable[1];
			Thread loopThread = new Thread(new Runnable() {
				@Override
				public void run() {
					
					try {
						loop.setCallback(callback);
						if (metrics != null) {
							loop.setMetrics(metrics);
						}
						
						loop.bindToThread();
						latch.countDown();
						loop.run();
					} catch (Throwable throwable) {
						// An error raised later, while run is going, also lands here; the latch is
						// then already zero and the caller already has the loop.
						Thread.currentThread().interrupt();
						ErrorUtils.reportError(throwable);
						failure[0] = throwable;
						latch.countDown();
					}
					
				}
			});
			loopThread.setName(loopName);
			loopThread.setDaemon(false);
			loopThread.start();
			
			try {
				latch.await();
			} catch (InterruptedException e) {
				// An interrupted caller gets null while the thread keeps starting the loop.
				return null;
			}
			
			// CountDownLatch ordering makes the write to failure visible here.
			if (failure[0] != null) {
				throw new IllegalStateException("message loop " + loopName + " failed to start", failure[0]);
			}
			return loop;
		}
	}
	
}
