/*
 * Event record pairing a wrapped object with a next state and a return value; only async can
 * change, and it starts false.
 */
package app.looper;

public final class LoopEvent extends Holder {
	
	public final int nextState;
	public final int returnValue;
	public boolean async;
	
	public LoopEvent(Object what, int nextState, int returnValue) {
		super(what);
		this.async = false;
		this.nextState = nextState;
		this.returnValue = returnValue;
	}
	
	public int getNextState() {
		return this.nextState;
	}
	
	public int getReturnValue() {
		return this.returnValue;
	}
	
	public boolean isAsync() {
		return this.async;
	}
	
	@Override
	public String toString() {
		
		final StringBuilder sb = new StringBuilder("LoopEvent{");
		// State 2 with value 0 renders as LoopEvent{"nextState":2,"rv":0}; the wrapped object and
		// async are left out.
		sb.append("\"nextState\":").append(this.nextState);
		sb.append(",\"rv\":").append(this.returnValue);
		sb.append('}');
		return sb.toString();
	}
	
}
