/*
 * Computes a numeric reason why a discovered Device should be hidden, with 0 meaning visible. The
 * checks run in a fixed order and the first one that decides returns. A null device or type "00A"
 * gives 0, a type outside SUPPORT_DEVICE_TYPES gives 1001 and empty group types give 1002.
 * Temporary trust gives 0, the account and camera-visibility check gives 1003, and missing rules
 * or target scenes give 1004.
 */
package com.huawei.controlcenter.detect.utils;

import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.CollectionUtil;
import com.huawei.controlcenter.util.DeviceUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 设备不可见原因工具类
 */
public final class InvisibleReasonUtil {
    private static final String TAG = "InvisibleReasonUtil";
    /**
     * Types for which the later checks apply; any other type returns 1001.
     */
    private static final Set<String> SUPPORT_DEVICE_TYPES = new HashSet<>(
            Arrays.asList(
                "00A",
                "00B",
                "00C",
                "011",
                "09C",
                "082",
                "A0F",
                "00E",
                "A02",
                "083",
                "A09"
            ));

    private InvisibleReasonUtil() {
    }

    /**
     * 获取设备不可见原因
     *
     * @param device 已发现设备
     * @return 设备不可见原因，0表示可见
     */
    public static int getInvisibleReason(Device device) {
        if (device == null) {
            HwLog.error(TAG, "getInvisibleReason, device is null.");
            return 0;
        }
        // Checked before the set lookup, so this type is visible whatever its groups or account.
        if ("00A".equals(device.getDeviceType())) {
            return 0;
        }
        if (!SUPPORT_DEVICE_TYPES.contains(device.getDeviceType())) {
            return 1001;
        }
        if (CollectionUtil.isEmpty(device.getGroupTypes())) {
            return 1002;
        }
        // Temporary trust returns 0 before the account and rule checks run.
        if (device.isHiPlayAuthTempTrust()) {
            return 0;
        }
        if (!device.isSameHwAccount() && !DeviceUtil.isCameraAbilityVisibility(device)) {
            return 1003;
        }
        // Reached only when the device shares the account or passes the camera check; for example,
        // a same-account device with an empty rule list gives 1004.
        if ((device.isSameHwAccount()
                || device.getGroupTypes().contains(Device.GroupType.VISIBILITY_PUBLIC_OTHER_APP))
                && (CollectionUtil.isEmpty(device.getRuleList())
                || CollectionUtil.isEmpty(device.getTargetScenes()))) {
            HwLog.warn(TAG, "device ruleList or targetScenes empty.", Device.maskId(device.getDeviceId()));
            return 1004;
        }
        return 0;
    }
}
