package com.renvonia.matrix256_driver.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LocalThreadPoolsTest {

    @Test
    public void waitingTasksRunByPriorityThenInOrderAndClosedPoolIsReplaced() throws Exception {
        LocalThreadPools pools = LocalThreadPools.getInstance();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) pools.getExecutorService();
        CountDownLatch release = new CountDownLatch(1);
        for (int i = 0; i < pool.getCorePoolSize(); i++) { // every thread busy: the next tasks wait
            pool.execute(new PriorityRunnable(PriorityType.NORMAL, () -> {
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            }));
        }
        List<String> order = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(5);
        String[] names = {"low", "normal", "high1", "none", "high2"};
        int[] priorities = {PriorityType.LOW, PriorityType.NORMAL, PriorityType.HIGH, PriorityType.NONE, PriorityType.HIGH};
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            pool.execute(new PriorityRunnable(priorities[i], () -> {
                order.add(name);
                done.countDown();
            }));
        }
        pool.setCorePoolSize(1); // one thread left to take the waiting tasks, one at a time
        pool.setMaximumPoolSize(1);
        release.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("high1", "high2", "normal", "none", "low"), order);

        pools.close();
        CountDownLatch ran = new CountDownLatch(1);
        pools.getExecutorService().execute(new PriorityRunnable(PriorityType.HIGH, ran::countDown));
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
