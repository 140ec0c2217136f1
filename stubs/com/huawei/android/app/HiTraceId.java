/*
 * Stand-in for the phone framework's HiTraceId (com.huawei.android.app), the id of a distributed trace,
 * part of the device's system image and not served by any registry.
 */
package com.huawei.android.app;

/**
 * Id of one trace begun with {@link HiTrace#begin(String, int)}.
 */
public final class HiTraceId {
    private final String mName;

    private final long mChainId;

    HiTraceId(String name, long chainId) {
        mName = name;
        mChainId = chainId;
    }

    @Override
    public String toString() {
        return "HiTraceId{" + mName + ", " + mChainId + "}";
    }
}
