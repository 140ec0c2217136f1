/*
 * Base class for device-list filters: subclasses decide for each device in isMatchedRule, and
 * doFilter applies that test to a whole list. The same host package and DeviceFilter are passed to
 * every device check.
 */
package com.huawei.controlcenter.devicelist.filter;

import com.huawei.controlcenter.devicelist.model.DeviceFilter;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * IBaseFilter for device list
 */
public abstract class IBaseFilter {
    private static final String TAG = IBaseFilter.class.getSimpleName();

    /**
     * Returns true to keep the device.
     */
    public abstract boolean isMatchedRule(String hostPkgName, DeviceFilter filter, Device device);

    private boolean matchDevice(String hostPkgName, DeviceFilter filter, Device device) {
        return isMatchedRule(hostPkgName, filter, device);
    }

    /**
     * Returns a new list of the matching devices in their original order; a null or empty input
     * gives an empty immutable list.
     */
    public List<Device> doFilter(String hostPkgName, DeviceFilter filter, List<Device> devices) {
        if (devices == null || devices.isEmpty()) {
            HwLog.error(TAG, "doFilter, devices is empty.");
            return Collections.emptyList();
        }

        return devices.stream()
                .filter(device -> matchDevice(hostPkgName, filter, device))
                .collect(Collectors.toList());
    }
}
