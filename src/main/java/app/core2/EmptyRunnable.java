/*
 * A Runnable whose run does nothing, usable as a no-op task.
 */
package app.core2;

public final class EmptyRunnable implements Runnable {
    @Override
    public void run() {
    }
}
