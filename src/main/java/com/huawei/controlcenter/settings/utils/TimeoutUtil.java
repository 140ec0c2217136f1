/*
 * Runs a Callable on a newly built single-thread pool and waits at most the given number of
 * milliseconds for its value. A non-null value comes back wrapped; a null value, an exception
 * thrown in the task, an interrupt or a timeout each give an empty Optional. Every call creates
 * and shuts down its own executor, so calls share no worker thread.
 */
package com.huawei.controlcenter.settings.utils;

import com.huawei.controlcenter.util.HwLog;

import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Use futureTask and threadPool to handle complex tasks and concurrency issues while setting timeouts
 *
 */
public class TimeoutUtil {
    private static final int CORE_POOL_SIZE = 1;

    private static final int MAX_POOL_SIZE = 1;

    private static final int KEEP_ALIVE_TIME = 10;

    private static final String TAG = "ST:TimeoutUtil";

    /**
     * Eager singleton that holds no state, since each processTask call builds its own executor.
     */
    private static final TimeoutUtil INSTANCE = new TimeoutUtil();

    private TimeoutUtil() {
    }

    private static ExecutorService buildExecutorService() {
        return new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAX_POOL_SIZE,
                KEEP_ALIVE_TIME,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>()
        );
    }

    public static TimeoutUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Process futureTask
     *
     * @param futureTask task
     * @param timeOut timeout param
     * @param <T> need return type
     * @return result when success else empty
     */
    public <T> Optional<T> processTask(Callable<T> futureTask, long timeOut) {
        HwLog.info(TAG, "processTask");
        if (futureTask == null) {
            HwLog.error(TAG, "future task is null.");
            return Optional.empty();
        }

        // A new pool per call means a task that timed out cannot hold up later calls on a shared
        // thread.
        ExecutorService executorService = buildExecutorService();
        final Future<T> taskFuture = executorService.submit(futureTask);
        T result;
        try {
            result = taskFuture.get(timeOut, TimeUnit.MILLISECONDS);
            if (result == null) {
                HwLog.error(TAG, "future result is null");
                return Optional.empty();
            }
            return Optional.of(result);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            HwLog.error(TAG, "future task throw exception.");
        } finally {
            // cancel(false) does not interrupt a running task, but shutdownNow then interrupts the
            // pool's worker thread, so a late task is asked to stop either way.
            if (!taskFuture.isDone()) {
                taskFuture.cancel(false);
            }
            // shut down thread pool executor anyway
            executorService.shutdownNow();
        }
        return Optional.empty();
    }
}
