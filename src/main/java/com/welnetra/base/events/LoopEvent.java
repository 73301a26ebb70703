/*
 * An event carrying a next-state code and a return value, both fixed at construction; its consumed
 * flag starts false and nothing in this class changes it.
 */
package com.welnetra.base.events;

public final class LoopEvent extends Event {

    private final int nextState;

    private final int returnValue;

    private boolean consumed = false;

    public LoopEvent(Object tag, int nextState, int returnValue) {
        super(tag);
        this.nextState = nextState;
        this.returnValue = returnValue;
    }

    public int getNextState() {
        return nextState;
    }

    public int getReturnValue() {
        return returnValue;
    }

    public boolean isConsumed() {
        return consumed;
    }

    @Override
    public String toString() {
        // Renders both ints in a JSON-like body after the class name, e.g.
        // LoopEvent{"nextState":2,"rv":0}.
        final StringBuilder sb = new StringBuilder("LoopEvent{");
        sb.append("\"nextState\":").append(nextState);
        sb.append(",\"rv\":").append(returnValue);
        sb.append('}');
        return sb.toString();
    }
}
