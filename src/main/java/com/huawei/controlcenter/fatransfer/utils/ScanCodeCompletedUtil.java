/*
 * Records when a QR scan finished for each pair of component and device. The records live in a
 * process-wide concurrent map, keyed as "componentId@deviceId", with the completion time in
 * milliseconds. Callers record a completion, ask whether it is still within one minute, and either
 * remove it or purge all expired entries. isNotTimeOut does its own age check, so an entry that
 * was never purged still reads as timed out once it is stale.
 */
package com.huawei.controlcenter.fatransfer.utils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 扫码完成记录
 *
 */
public class ScanCodeCompletedUtil {
    /**
     * The window is 60 000 ms. An entry exactly this old still counts as fresh, because
     * isNotTimeOut tests with <= and the purge removes only with >.
     */
    private static final long TIME_OUT = 1000 * 60;
    private static final ConcurrentHashMap<String, Long> COMPLETED = new ConcurrentHashMap<>();

    private ScanCodeCompletedUtil() {}

    /**
     * addScanCodeCompleted
     *
     * @param componentId id
     * @param deviceId deviceId
     */
    public static void addScanCodeCompleted(int componentId, String deviceId) {
        COMPLETED.put(getKey(componentId, deviceId), System.currentTimeMillis());
    }

    /**
     * clearTimeOutDevices
     */
    public static void clearTimeOutDevices() {
        long time = System.currentTimeMillis();
        // ConcurrentHashMap iterators are weakly consistent. Other threads can add or remove
        // entries during this sweep without a ConcurrentModificationException.
        Iterator<Map.Entry<String, Long>> iterator = COMPLETED.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Long> entry = iterator.next();
            Long value = entry.getValue();
            if (value == null || time - value > TIME_OUT) {
                iterator.remove();
            }
        }
    }

    private static String getKey(int componentId, String deviceId) {
        // For example, component 7 and device "abc" give "7@abc", and a null deviceId gives
        // "7@null".
        return componentId + "@" + deviceId;
    }

    private static Long getScanCodeCompletedTime(int componentId, String deviceId) {
        return COMPLETED.get(getKey(componentId, deviceId));
    }

    /**
     * 查询扫码完成且未超时
     *
     * @param componentId 组件id
     * @param deviceId 设备id
     * @return 查询结果
     */
    public static boolean isNotTimeOut(int componentId, String deviceId) {
        Long timeStamp = getScanCodeCompletedTime(componentId, deviceId);
        if (timeStamp == null) {
            return false;
        }
        return System.currentTimeMillis() - timeStamp <= TIME_OUT;
    }

    /**
     * removeScanCodeCompleted
     *
     * @param componentId id
     * @param deviceId deviceId
     */
    public static void removeScanCodeCompleted(int componentId, String deviceId) {
        COMPLETED.remove(getKey(componentId, deviceId));
    }
}
