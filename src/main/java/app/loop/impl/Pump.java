package app.loop.impl;

/**
 * loop drives a PumpCallback until stopped; wakeUp interrupts a wait.
 */
public interface Pump {
	
	void loop(Pump.PumpCallback arg);
	
	void wakeUp();
	
	void setTimeout(long arg);
	
	interface PumpCallback {
		
		boolean processImmediate(Pump arg);
		
		boolean processDelayed(Pump arg);
		
		boolean hasPending(Pump arg);
		
		boolean prepareWait(Pump arg);
	}
}
