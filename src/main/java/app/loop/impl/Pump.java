package app.loop.impl;

/**
 * loop drives a PumpCallback until stopped; wakeUp interrupts a wait.
 */
public interface Pump {
	
	void loop(Pump.PumpCallback callback);
	
	void wakeUp();
	
	void setTimeout(long timeoutMillis);
	
	interface PumpCallback {
		
		boolean processImmediate(Pump pump);
		
		boolean processDelayed(Pump pump);
		
		boolean hasPending(Pump pump);
		
		boolean prepareWait(Pump pump);
	}
}
