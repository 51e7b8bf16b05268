package com.renvonia.matrix256_driver.core;

import android.content.Context;

import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The app's shared pool. Waiting tasks run by priority (HIGH first) and in order of submission
 * within one priority. Several tasks never end (draw, receive, heartbeat and text loops), so the
 * pool keeps enough threads for writes and connects to run beside them.
 */
public class LocalThreadPools {

    private static final int THREADS = 16;
    private static final LocalThreadPools instance = new LocalThreadPools();

    private final AtomicLong seq = new AtomicLong();
    private ThreadPoolExecutor executor;

    public static LocalThreadPools getInstance() {
        return instance;
    }

    public void init(Context context) {
        getExecutorService();
    }

    /**
     * A pool closed by close() is replaced by a new one.
     */
    public synchronized ExecutorService getExecutorService() {
        if (executor == null || executor.isShutdown()) {
            Comparator<Runnable> order = Comparator
                    .comparingInt((Runnable r) -> r instanceof PriorityRunnable ? ((PriorityRunnable) r).priority : PriorityType.NORMAL)
                    .thenComparingLong(r -> r instanceof PriorityRunnable ? ((PriorityRunnable) r).SEQ : 0);
            executor = new ThreadPoolExecutor(THREADS, THREADS, 30, TimeUnit.SECONDS,
                    new PriorityBlockingQueue<>(11, order)) {
                @Override
                public void execute(Runnable command) {
                    if (command instanceof PriorityRunnable) {
                        ((PriorityRunnable) command).SEQ = seq.incrementAndGet();
                    }
                    super.execute(command);
                }
            };
            executor.allowCoreThreadTimeOut(true);
        }
        return executor;
    }

    public synchronized void close() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
