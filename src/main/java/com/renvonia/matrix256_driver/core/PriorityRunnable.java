/*
 * Pairs a Runnable with a priority level for the thread pool; run just calls the wrapped task.
 */
package com.renvonia.matrix256_driver.core;

public class PriorityRunnable implements Runnable {

    long SEQ;
    public final int priority;
    private final Runnable runnable;

    public PriorityRunnable(int priority, final Runnable runnable) {
        // A value of -1 (PriorityType.NONE) becomes NORMAL; any other value is kept as given.
        this.priority = (priority == -1) ? PriorityType.NORMAL : priority;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
