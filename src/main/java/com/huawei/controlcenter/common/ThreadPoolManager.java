/*
 * Gives the process one eagerly created manager that hands out a shared thread pool, the
 * main-thread Handler and a lazily built background Handler that runs on its own HandlerThread.
 * Tasks reach the pool through executeRunnable, which does not keep the task, or through
 * submitRunnable, which keeps the Future so releaseThreadPool can cancel unfinished work.
 * releaseAll first cancels the kept tasks, then quits the background looper and clears the
 * handler, so the next getBackgroundHandler call starts a new thread. The executor and handlers
 * are static fields, shared through the single instance.
 */
package com.huawei.controlcenter.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.huawei.controlcenter.util.HwLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    private static final String TAG = ThreadPoolManager.class.getSimpleName();

    private static final int CORE_POOL_SIZE = 5;

    private static final int MAX_THREAD_COUNT = 40;

    private static final int KEEP_ALIVE_TIME = 10;

    private static final int THREAD_LIMIT = 10;

    private static final Object LOCK = new Object();

    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();

    private static ExecutorService sExecutor = buildExecutorService();

    private static Handler sUiHandler = new Handler(Looper.getMainLooper());

    private static volatile Handler sBackgroundHandler = null;

    /**
     * Holds only Futures from submitRunnable, guarded by this object's monitor; the capacity of 10
     * is just an initial size, and the list grows with every submit until releaseThreadPool clears
     * it.
     */
    private List<Future<?>> mFutureTaskList = new ArrayList<>(THREAD_LIMIT);

    private ThreadPoolManager() {

    }

    private static ExecutorService buildExecutorService() {
        // The queue is unbounded, so the executor never starts threads beyond the 5 core ones;
        // extra tasks wait in the queue, and MAX_THREAD_COUNT has no effect here.
        ThreadPoolExecutor executorService = new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAX_THREAD_COUNT, KEEP_ALIVE_TIME,
                TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        // Core threads also exit after 10 idle seconds, so an idle pool holds no threads.
        executorService.allowCoreThreadTimeOut(true);
        return executorService;
    }

    private void clearPoolRunnable() {
        synchronized (this) {
            for (Future<?> future : mFutureTaskList) {
                if (!future.isDone()) {
                    // cancel(false) does not interrupt a task already running; it only stops
                    // queued tasks from starting.
                    future.cancel(false);
                }
            }
        }
        mFutureTaskList.clear();
    }

    /**
     * 获取背景线程Handler，该handler为单例
     *
     * @return background Handler
     */
    public static Handler getBackgroundHandler() {
        return getInstance().getSingleBackgroundHandler();
    }

    /**
     * sInstance定义为饿汉模式
     *
     * @return ThreadPoolManager
     */
    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    /**
     * Double-checked locking: the field is volatile, so a thread that skips the lock still sees a
     * fully built Handler. getLooper is called after start and waits until the thread's looper is
     * ready.
     */
    private Handler getSingleBackgroundHandler() {
        if (sBackgroundHandler == null) {
            synchronized (LOCK) {
                if (sBackgroundHandler == null) {
                    HandlerThread bgHandleThread = new HandlerThread("HiPlayBackgroundHandle",
                            Process.THREAD_PRIORITY_BACKGROUND);
                    bgHandleThread.start();
                    HwLog.info(TAG, "create backgroundHandler");
                    sBackgroundHandler = new Handler(bgHandleThread.getLooper());
                }
            }
        }
        return sBackgroundHandler;
    }

    /**
     * 提交任务到线程池
     *
     * @param runnable 运行任务
     */
    public synchronized void executeRunnable(Runnable runnable) {
        try {
            // The Future is not kept, so releaseThreadPool cannot cancel tasks sent this way; a
            // rejected task is only logged and dropped.
            sExecutor.execute(runnable);
        } catch (RejectedExecutionException e) {
            HwLog.error(TAG, "RejectedExecutionException errorMsg:", e.getMessage());
        }
    }

    /**
     * Get main thread handler when run the app.
     *
     * @return Handler
     */
    public Handler getUiHandler() {
        return sUiHandler;
    }

    /**
     * release resource
     */
    public void releaseAll() {
        releaseThreadPool();
        // After quit, the old looper stops delivering messages; setting the field to null lets
        // getSingleBackgroundHandler build a new thread on its next call.
        synchronized (LOCK) {
            if (sBackgroundHandler != null) {
                HwLog.info(TAG, "release backgroundHandler");
                sBackgroundHandler.getLooper().quit();
                sBackgroundHandler = null;
            }
        }
    }

    /**
     * 释放线程池占用的资源
     */
    public synchronized void releaseThreadPool() {
        if (sExecutor.isShutdown()) {
            return;
        }
        clearPoolRunnable();
    }

    /**
     * 注意:调用submit时，一定要调用Future.get()方法，获取结果, 可以捕获异常
     *
     * @param runnable 传入线程任务
     */
    public synchronized void submitRunnable(Runnable runnable) {
        // submit captures the task's exceptions in the Future instead of throwing them, which is
        // why callers must call get.
        Future<?> future = sExecutor.submit(runnable);
        mFutureTaskList.add(future);
    }
}
