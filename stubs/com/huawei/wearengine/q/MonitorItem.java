/*
 * Stand-in for the wear SDK's monitor item: what a monitor listener watches.
 */
package com.huawei.wearengine.q;

/**
 * An item of a wear device that can be monitored.
 */
public final class MonitorItem {
    /** The device's connection status. */
    public static final MonitorItem MONITOR_ITEM_CONNECTION = new MonitorItem("connectionStatus");

    private final String mName;

    private MonitorItem(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
