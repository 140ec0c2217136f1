/*
 * Converts device records from the device-management kit into the app's Device model. There is one
 * path for trusted devices (DeviceBasicInfo) and one for untrusted devices (DeviceInfo). Each path
 * first maps the kit's device-type enum to a three-character type code. It drops the device,
 * returning an empty Optional, when the type is not one of the five mapped kinds. Trusted devices
 * use the kit's device id as both the Device id and the network id, while untrusted devices are
 * keyed by a device-id hash.
 */
package com.huawei.controlcenter.fatransfer.utils;

import android.text.TextUtils;

import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;
import com.huawei.systemserver.dmaccessservice.common.DeviceInfo;
import app.device.model.DeviceType2;

import java.util.Optional;

/**
 * 设备数据结构转化
 *
 */
public class DeviceConvertUtil {
    private static final String TAG = "DeviceConvertUtil";

    private DeviceConvertUtil() {}

    /**
     * 转化成第三方使用的设备数据结构（可信）
     *
     * @param deviceBasicInfo Kit形态下的设备数据
     * @return Device 第三方形态下可信设备数据
     */
    public static Optional<Device> convertTrustedDeviceInfo(DeviceBasicInfo deviceBasicInfo) {
        if (deviceBasicInfo == null) {
            HwLog.warn(TAG, "DeviceBasicInfo is null");
            return Optional.empty();
        }
        // An empty code marks an unsupported type, meaning any enum value other than the five
        // listed. This is how unsupported devices are filtered out.
        String deviceType = convertTrustedDeviceType(deviceBasicInfo.getDeviceType());
        if (TextUtils.isEmpty(deviceType)) {
            HwLog.warn(TAG, "DeviceType not support:", deviceBasicInfo.getDeviceType());
            return Optional.empty();
        }
        String deviceId = deviceBasicInfo.getDeviceId();
        Device device = new Device(deviceId, deviceBasicInfo.getDeviceName(), deviceType, "");
        // The same kit id is also stored as the network id.
        device.setNetworkId(deviceBasicInfo.getDeviceId());
        return Optional.ofNullable(device);
    }

    /**
     * 转化设备类型（可信）
     *
     * @param deviceType Kit形态下的设备类型
     * @return 提供应用使用的设备类型
     */
    public static String convertTrustedDeviceType(DeviceBasicInfo.DeviceType deviceType) {
        // Both maps must stay in step. The same five kinds map to the same codes here and in
        // convertUntrustedDeviceType, so the trusted and untrusted paths produce identical type
        // codes.
        switch (deviceType) {
            case PAD: return "011";
            case TELEVISION: return "09C";
            case PHONE: return "00E";
            case WATCH: return "06D";
            case CAR: return "083";
            default:
                HwLog.warn(TAG, "not support type:", deviceType);
                return "";
        }
    }

    /**
     * 转化成第三方使用的设备数据结构（不可信）
     *
     * @param deviceInfo Kit形态下的设备数据
     * @return Device 第三方形态下不可信设备数据
     */
    public static Optional<Device> convertUntrustedDeviceInfo(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            HwLog.warn(TAG, "deviceInfo is null");
            return Optional.empty();
        }
        String deviceType = convertUntrustedDeviceType(deviceInfo.getDeviceType());
        if (TextUtils.isEmpty(deviceType)) {
            HwLog.warn(TAG, "DeviceType not support:", deviceInfo.getDeviceType());
            return Optional.empty();
        }
        String devIdHash = deviceInfo.getDevIdHash();
        // Untrusted devices are identified only by the hashed id. No network id is set, unlike the
        // trusted path.
        return Optional.ofNullable(new Device(devIdHash, deviceInfo.getDeviceName(), deviceType, ""));
    }

    /**
     * 转化设备类型（不可信）
     *
     * @param deviceType Kit形态下的设备类型
     * @return 提供应用使用的设备类型
     */
    public static String convertUntrustedDeviceType(DeviceType2 deviceType) {
        switch (deviceType) {
            case SMART_PAD: return "011";
            case SMART_TV: return "09C";
            case SMART_PHONE: return "00E";
            case SMART_WATCH: return "06D";
            case SMART_CAR: return "083";
            default:
                HwLog.warn(TAG, "not support type:", deviceType);
                return "";
        }
    }
}
