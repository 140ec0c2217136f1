/*
 * Stand-in for the wear SDK's monitor data: the new value of a monitored item.
 */
package com.huawei.wearengine.q;

/**
 * The value of a monitored item; for the connection status 2 is connected, 3 disconnected.
 */
public final class MonitorData {
    private final int mValue;

    MonitorData(int value) {
        mValue = value;
    }

    /**
     * The value as an int.
     */
    public int asInt() {
        return mValue;
    }
}
