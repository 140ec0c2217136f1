/*
 * Stand-in for the phone framework's HiTrace (com.huawei.android.app), the vendor's distributed tracing,
 * part of the device's system image and not served by any registry. An ordinary phone has no trace
 * service: the ids live on the calling thread and are recorded nowhere else.
 */
package com.huawei.android.app;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Distributed-trace API: only the members the app calls. The current id is kept per thread.
 */
public final class HiTrace {
    private static final ThreadLocal<HiTraceId> CURRENT = new ThreadLocal<>();

    private static final AtomicLong NEXT_CHAIN = new AtomicLong(1);

    private HiTrace() {
    }

    /**
     * Begins a trace and makes its id the thread's current one.
     */
    public static HiTraceId begin(String name, int flags) {
        HiTraceId id = new HiTraceId(name, NEXT_CHAIN.getAndIncrement());
        CURRENT.set(id);
        return id;
    }

    /**
     * Ends the trace: the thread has no current id any more if it was this one.
     */
    public static void end(HiTraceId id) {
        if (id != null && id == CURRENT.get()) {
            CURRENT.remove();
        }
    }

    /**
     * Returns the thread's current id, or null when none is set.
     */
    public static HiTraceId getId() {
        return CURRENT.get();
    }

    /**
     * Makes the id the thread's current one.
     */
    public static void setId(HiTraceId id) {
        CURRENT.set(id);
    }

    /**
     * Clears the thread's current id.
     */
    public static void clearId() {
        CURRENT.remove();
    }
}
