package app.loop.impl;

import app.core.log.AbstractLogger;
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
			// messages.
			final CountDownLatch latch = new CountDownLatch(1);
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
						Thread.currentThread().interrupt();
					}
					
				}
			});
			loopThread.setName(loopName);
			loopThread.setDaemon(false);
			loopThread.start();
			
			try {
				latch.await();
			} catch (InterruptedException e) {
				// An interrupted caller gets null even though the loop thread keeps starting.
				return null;
			}
			
			return loop;
		}
	}
	
}
