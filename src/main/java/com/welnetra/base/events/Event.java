/*
 * Holds a fixed tag and tests whether another object equals it, null-safely.
 */
package com.welnetra.base.events;

public class Event {

    private final Object tag;

    public Event(Object tag) {
        this.tag = tag;
    }

    public boolean matchesTag(Object cmp) {
        Object tmp = this.tag;
        return tmp == cmp || (tmp != null && tmp.equals(cmp));
    }
}
