package com.dc.angry.utils.common;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池工具类. Each pool runs SimpleTasks on daemon threads; a task that was cancelled before it
 * starts does not run.
 */
public final class ThreadUtils {

    /**
     * Read once, when the class loads.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private static final ExecutorService CACHED_POOL = Executors.newCachedThreadPool(new PoolThreadFactory("cached"));
    private static final ExecutorService SINGLE_POOL = Executors.newSingleThreadExecutor(new PoolThreadFactory("single"));
    /**
     * Two threads per processor plus one, e.g. 4 processors give 9 io threads.
     */
    private static final ExecutorService IO_POOL = Executors.newFixedThreadPool(2 * CPU_COUNT + 1, new PoolThreadFactory("io"));
    /**
     * Only waits out the delays; the task itself is then handed to its pool.
     */
    private static final ScheduledExecutorService DELAY_SCHEDULER =
            Executors.newSingleThreadScheduledExecutor(new PoolThreadFactory("delay"));
    /**
     * One fixed pool per size, made on first use of that size.
     */
    private static final Map<Integer, ExecutorService> FIXED_POOLS = new HashMap<>();

    private ThreadUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Runs the task on the fixed pool of the given size.
     */
    public static <T> void executeByFixed(int size, SimpleTask<T> task) {
        ExecutorService pool;
        // The lock stops two first calls of one size from each creating a pool.
        synchronized (FIXED_POOLS) {
            pool = FIXED_POOLS.get(size);
            if (pool == null) {
                // A size below 1 makes newFixedThreadPool throw before anything is stored.
                pool = Executors.newFixedThreadPool(size, new PoolThreadFactory("fixed" + size));
                FIXED_POOLS.put(size, pool);
            }
        }
        // The task is submitted outside the lock, so a busy pool does not hold up other sizes.
        pool.execute(task);
    }

    public static <T> void executeByCached(SimpleTask<T> task) {
        CACHED_POOL.execute(task);
    }

    /**
     * Tasks given here run one after another on one thread, in the order given.
     */
    public static <T> void executeBySingle(SimpleTask<T> task) {
        SINGLE_POOL.execute(task);
    }

    public static <T> void executeByIo(SimpleTask<T> task) {
        IO_POOL.execute(task);
    }

    /**
     * Runs the task on the cached pool once the delay has passed, unless it is cancelled first.
     */
    public static <T> void executeByCachedWithDelay(SimpleTask<T> task, long delay, TimeUnit unit) {
        // The future covers only the delay. Cancelling after the hand-over is caught by the flag
        // checked in run.
        task.setFuture(DELAY_SCHEDULER.schedule(() -> CACHED_POOL.execute(task), delay, unit));
    }

    /**
     * Runs the task on the single pool once the delay has passed, unless it is cancelled first.
     */
    public static <T> void executeBySingleWithDelay(SimpleTask<T> task, long delay, TimeUnit unit) {
        task.setFuture(DELAY_SCHEDULER.schedule(() -> SINGLE_POOL.execute(task), delay, unit));
    }

    /**
     * A unit of work for the pools. cancel() may be called at any time: before the task starts it
     * keeps exec from running; once exec runs it has no effect.
     */
    public abstract static class SimpleTask<T> implements Runnable {

        /**
         * volatile so a cancel from another thread is seen by run and setFuture.
         */
        private volatile boolean canceled;
        private volatile Future<?> future;

        public abstract void exec();

        public void cancel() {
            canceled = true;
            Future<?> f = future;
            if (f != null) {
                // false: a hand-over that is already running is never interrupted.
                f.cancel(false);
            }
        }

        /**
         * Writing the future before reading the flag, while cancel does the reverse, means a
         * cancel between schedule and setFuture is still applied by one side.
         */
        void setFuture(Future<?> future) {
            this.future = future;
            if (canceled) {
                future.cancel(false);
            }
        }

        @Override
        public final void run() {
            if (canceled) return;
            exec();
        }
    }

    private static final class PoolThreadFactory implements ThreadFactory {
        private final String prefix;
        private final AtomicInteger count = new AtomicInteger();

        PoolThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Names like "dc-io-3"; each factory counts from 1.
            Thread thread = new Thread(r, "dc-" + prefix + "-" + count.incrementAndGet());
            // Daemon threads do not keep the process alive, so tasks still queued at exit may
            // never run.
            thread.setDaemon(true);
            return thread;
        }
    }
}
