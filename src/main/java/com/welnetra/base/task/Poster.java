/*
 * Posts runnables now or after a delay, optionally labelled, and cancels a posted runnable.
 */
package com.welnetra.base.task;

import java.util.concurrent.TimeUnit;

public interface Poster {

    boolean post(Runnable runnable);

    boolean post(Runnable runnable, String name);

    boolean postDelayed(Runnable runnable, String name, long delay, TimeUnit unit);

    void remove(Runnable runnable);
}
