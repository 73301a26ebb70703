package com.welnetra.base.component;

/**
 * a runnable that does nothing.
 */
final class EmptyRunnable implements Runnable {
    /**
     * Deliberately empty.
     */
    @Override
    public void run() {
    }
}
