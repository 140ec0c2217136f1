/*
 * Tells the Bluetooth side which device audio moves to after continuity by sending one broadcast.
 * sendBroadcastToBluetooth checks its inputs and asks getAudioDeviceType to map the device's type
 * string and the continuity scene to an integer audio type; getAudioDeviceType defers to
 * getBluetoothDeviceType for Bluetooth cases. It then puts the device name, BR MAC address and
 * that type into the intent extras. A result of -1 stops the send.
 */
package com.huawei.controlcenter.continuity.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;

import java.util.Arrays;
import java.util.List;

/**
 * 接续过程中广播给蓝牙
 *
 */
public class BluetoothBroadcastUtil {
    private static final String TAG = "BluetoothBroadcastUtil";

    /**
     * 切换蓝牙声道广播值
     */
    public static final String SWITCH_BLUETOOTH_DEVICE = "SWITCH_BLUETOOTH_DEVICE_CHANNEL";

    /**
     * 切换Wi-Fi广播值
     */
    public static final String SWITCH_WIFI_DEVICE = "SWITCH_WIFI_DEVICE_CHANNEL";

    /**
     * 连接Wi-Fi广播值
     */
    public static final String CONNECT_WIFI_DEVICE = "CONNECT_WIFI_DEVICE";

    /**
     * 连接蓝牙设备广播值
     */
    public static final String CONNECT_BLUETOOTH_DEVICE = "CONNECT_BLUETOOTH_DEVICE";

    /**
     * 广播的选择设备的名称
     */
    private static final String BLUETOOTH_ACTION_NAME = "com.huawei.bluetooth.ACTION_CHOOSEN_DEVICE_CHANGED";

    /**
     * 广播的选择设备的发送方权限
     */
    private static final String BLUETOOTH_ACTION_PERMISSION = "com.huawei.mediacontroller.permission.ACTION_CHOOSEN_DEVICE_CHANGED";

    /**
     * 本地设备类型
     */
    private static final int TYPE_LOCAL = 2;

    /**
     * 蓝牙协议类型
     */
    private static final int TYPE_BLUETOOTH_A2DP = 8;

    /**
     * 内置扬声器类型
     */
    private static final int TYPE_BUILTIN_SPEAKER = 2;

    /**
     * 自定义虚拟蓝牙A2DP类型
     */
    private static final int TYPE_VIRTUAL_BLUETOOTH_A2DP = 99;

    /**
     * 无效类型
     */
    private static final int TYPE_INVALID = -1;

    /**
     * 智能音箱设备
     */
    private static final int TYPE_SMART_SPEAKER_DEVICE = 101;

    /**
     * 智能电视设备
     */
    private static final int TYPE_SMART_TELEVISION_DEVICE = 102;

    /**
     * Scenes in which a "00A" device is reported as Bluetooth audio rather than as the built-in
     * speaker; Arrays.asList gives a fixed-size list.
     */
    public static final List<String> BLUETOOTH_SCENE = Arrays.asList(SWITCH_BLUETOOTH_DEVICE, CONNECT_BLUETOOTH_DEVICE);

    /**
     * Returns -1 only when either string is empty or null. For example "00A" with
     * SWITCH_WIFI_DEVICE gives 2, "00A" with CONNECT_BLUETOOTH_DEVICE gives 99, and an unlisted
     * type such as "0E5" gives 2 for any non-empty scene.
     */
    private static int getAudioDeviceType(String deviceType, String scene) {
        if (TextUtils.isEmpty(deviceType) || TextUtils.isEmpty(scene)) {
            return TYPE_INVALID;
        }
        switch (deviceType) {
            case "00A":
                return BLUETOOTH_SCENE.contains(scene) ? getBluetoothDeviceType(scene) : TYPE_BUILTIN_SPEAKER;
            case "082":
                // Unlike "00A", this type skips the BLUETOOTH_SCENE check, so even
                // SWITCH_WIFI_DEVICE yields 8.
                return getBluetoothDeviceType(scene);
            default:
                return TYPE_BUILTIN_SPEAKER;
        }
    }

    /**
     * Only CONNECT_BLUETOOTH_DEVICE maps to the virtual type 99; every other scene, Wi-Fi scenes
     * included, maps to 8.
     */
    private static int getBluetoothDeviceType(String scene) {
        if (CONNECT_BLUETOOTH_DEVICE.equals(scene)) {
            return TYPE_VIRTUAL_BLUETOOTH_A2DP;
        } else {
            return TYPE_BLUETOOTH_A2DP;
        }
    }

    /**
     * 发送广播给蓝牙，告知接续后蓝牙音频转向的设备
     *
     * @param action 客户端传过来的action
     * @param context 上下文
     * @param device 音频转移到的设备信息
     * @param scene 接续场景
     */
    public static void sendBroadcastToBluetooth(String action, Context context, Device device, String scene) {
        // scene is not checked here; a null or empty scene is rejected later through the -1 type.
        if (TextUtils.isEmpty(action) || context == null || device == null) {
            HwLog.error(TAG, "sendBroadcastToBluetooth input valid", action);
            return;
        }
        // The scene, not action, selects the type. action is only checked for emptiness and
        // logged.
        int type = getAudioDeviceType(device.getDeviceType(), scene);
        if (type == TYPE_INVALID) {
            HwLog.error(TAG, "sendBroadcastToBluetooth device type is valid");
            return;
        }
        Intent intent = new Intent();
        intent.setAction(BLUETOOTH_ACTION_NAME);
        Bundle bundle = new Bundle();
        // The keys "name", "address" and "type" are what the receiver reads; the address is the
        // device's BR MAC.
        bundle.putString("name", device.getDeviceName());
        bundle.putString("address", device.getBrMac());
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        // The permission is passed as the receiver permission, so only receivers that hold it get
        // this intent.
        context.sendBroadcast(intent, BLUETOOTH_ACTION_PERMISSION);
        HwLog.info(TAG, "sendBroadcastToBluetooth", action, device.getDeviceName(), type);
    }
}
