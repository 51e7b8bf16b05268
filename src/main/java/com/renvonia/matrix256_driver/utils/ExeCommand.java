/*
 * Runs a command through sh -c on a worker thread, while a second thread drains its standard
 * output line by line into a shared buffer. The worker waits up to the timeout and destroys the
 * process if it is still alive, then waits up to the timeout again for the reader. run sets
 * running before the worker starts, and the worker clears it at the end, so asynchronous callers
 * poll isRunning and then read getResult.
 */
package com.renvonia.matrix256_driver.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

/**
 * Runs a shell command on its own thread and collects its output. Synchronous commands return from
 * run() only once they end.
 */
public class ExeCommand {
    private final boolean synchronous;
    /**
     * A StringBuffer because the reader thread appends while other threads may read; it is never
     * cleared, so repeated run calls accumulate output.
     */
    private final StringBuffer result = new StringBuffer();
    private volatile boolean running;

    public ExeCommand(boolean synchronous) {
        this.synchronous = synchronous;
    }

    /**
     * Starts the command; it is stopped once timeoutMs have passed.
     */
    public ExeCommand run(String command, long timeoutMs) {
        running = true;
        Thread worker = new Thread(() -> {
            Process process = null;
            try {
                process = Runtime.getRuntime().exec(new String[]{"sh", "-c", command});
                Process started = process;
                Thread reader = new Thread(() -> {
                    try (BufferedReader in = new BufferedReader(new InputStreamReader(started.getInputStream()))) {
                        String line;
                        while ((line = in.readLine()) != null) {
                            result.append(line).append('\n');
                        }
                    } catch (Exception ignored) {
                        // the process was stopped
                    }
                });
                reader.start();
                // Destroying the process closes its output, which ends the reader's loop.
                if (!process.waitFor(timeoutMs, TimeUnit.MILLISECONDS)) {
                    process.destroy();
                }
                reader.join(timeoutMs);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                running = false;
            }
        });
        worker.start();
        if (synchronous) {
            try {
                worker.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return this;
    }

    public boolean isRunning() {
        return running;
    }

    public String getResult() {
        return result.toString();
    }
}
