/*
 * Keeps a device only when its type is both in the fixed SUPPORTED_TYPES set and among the types
 * the DeviceFilter asks for. A missing filter, a missing device or an empty type list rejects the
 * device.
 */
package com.huawei.controlcenter.devicelist.filter;

import com.huawei.controlcenter.devicelist.model.DeviceFilter;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * DevType filter for device list
 */
public class DeviceTypeFilter extends IBaseFilter {
    /**
     * Device types supported by the device list
     */
    public static final Set<String> SUPPORTED_TYPES =
            new HashSet<>(
                    Arrays.asList(
                            "00E",
                            "011",
                            "083",
                            "09C",
                            "06D",
                            "00C"));

    private static final String TAG = DeviceTypeFilter.class.getSimpleName();

    @Override
    public boolean isMatchedRule(String hostPkgName, DeviceFilter filter, Device device) {
        if (filter == null || device == null) {
            HwLog.error(TAG, "isMatchedRule, filter or device is null.", device);
            return false;
        }

        String[] devTypes = filter.getDeviceTypes();
        // A filter without types keeps nothing, rather than everything.
        if (devTypes == null || devTypes.length == 0) {
            HwLog.error(TAG, "isMatchedRule, filter.devTypes is empty.", device);
            return false;
        }

        // The supported set is checked first, so a type the filter requests but the set lacks is
        // still rejected; for example, filter types {"00E", "0AB"} keep a "00E" device but never a
        // "0AB" one.
        if (!SUPPORTED_TYPES.contains(device.getDeviceType())) {
            HwLog.error(TAG, "isMatchedRule, deviceType not in supported types.", device);
            return false;
        }
        HwLog.info(TAG, "isMatchedRule, deviceType :", new Gson().toJson(devTypes));
        // Comparison is exact string equality; Objects.equals lets a null entry in the filter
        // types be compared without throwing.
        for (String devType : devTypes) {
            if (Objects.equals(devType, device.getDeviceType())) {
                return true;
            }
        }
        HwLog.warn(TAG, "isMatchedRule, deviceType not in filter types.", device);
        return false;
    }
}
