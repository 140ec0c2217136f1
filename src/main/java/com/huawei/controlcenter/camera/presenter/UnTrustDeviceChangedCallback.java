/*
 * Tracks untrusted devices and forwards their online and offline changes to the floating camera
 * view through the UI thread handler. Per-device state lives in static maps: a bit mask of
 * connection types, a list of connect addresses, last-seen times whose expiry clears the BLE or
 * LAN bit, and a mapping from device id to real udid that UnTrustCameraManager reads when it picks
 * the id to connect with. New connection types are merged into the mask, and a device that gains
 * both LAN and BLE is announced as online again. A periodic pass clears stale LAN or BLE bits,
 * prunes the addresses of the cleared types and reschedules itself while the runnable is set.
 */
package com.huawei.controlcenter.camera.presenter;

import android.os.Handler;

import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.fatransfer.devicemanager.IDeviceChangedCallback;
import com.huawei.controlcenter.fatransfer.devicemanager.UntrustedDeviceManager;
import com.huawei.controlcenter.fatransfer.utils.DeviceConvertUtil;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StringUtils;
import com.huawei.systemserver.dmaccessservice.common.ConnectAddr;
import com.huawei.systemserver.dmaccessservice.common.DeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * 非信任设备变化回调类
 */
public class UnTrustDeviceChangedCallback implements IDeviceChangedCallback {
    private static final String TAG = UnTrustDeviceChangedCallback.class.getSimpleName();

    private static final boolean IS_ONLY_SAME_LAN_AND_BLE = false;

    /**
     * An entry older than 6000 ms at the time of a pass counts as offline for its connection type.
     */
    private static final long DEVICE_OFFLINE_TIME = 6000;

    /**
     * Delay in ms between offline passes while the runnable is set.
     */
    private static final long DEVICE_SCAN_TIME = 5000;

    /**
     * Reposted by offLineConnections after each pass; when it is null, no further pass is
     * scheduled.
     */
    private static Runnable sOffLineConnectionRunnable;

    /**
     * Handler for the UI thread; every view update in this class is posted through it.
     */
    private static Handler sUiHandler = ThreadPoolManager.getInstance().getUiHandler();

    /**
     * Maps a device id to its bit mask of connection types, using the bits listed above
     * convertToConnectTypeList.
     */
    private static Map<String, Integer> sDeviceIdConnectTypeMap = new ConcurrentHashMap<>();

    /**
     * Maps a device id to its known connect addresses; new addresses are added only for types not
     * already in the list.
     */
    private static Map<String, List<ConnectAddr>> sDeviceConnectAddrMap = new ConcurrentHashMap<>();

    /**
     * Maps a device id to its last-seen time in ms; when the entry expires, bit 4 (BLE) is
     * cleared.
     */
    private static ConcurrentHashMap<String, Long> sBleOnlineTimeMap = new ConcurrentHashMap<>();

    /**
     * Maps a device id to its last-seen time in ms; when the entry expires, bit 2 (LAN) is
     * cleared.
     */
    private static ConcurrentHashMap<String, Long> sWifiOnlineTimeMap = new ConcurrentHashMap<>();

    /**
     * Maps a device id to its real udid; getDeviceUdid returns an empty string for ids without an
     * entry.
     */
    private static ConcurrentHashMap<String, String> sDeviceHashIdMap = new ConcurrentHashMap<>();

    // 连接方式位标记：1=P2P，2=LAN，4=BLE，8=BR，0x10=COAP
    private static List<ConnectAddr.ConnectType> convertToConnectTypeList(int connectionType) {
        // Each set bit adds one type, in the order P2P, LAN, BLE, BR, COAP; for example, 6 gives
        // [LAN, BLE] and 0 gives an empty list.
        List<ConnectAddr.ConnectType> typeList = new ArrayList<>();
        if ((connectionType & 1) != 0) {
            typeList.add(ConnectAddr.ConnectType.P2P);
        }
        if ((connectionType & 2) != 0) {
            typeList.add(ConnectAddr.ConnectType.LAN);
        }
        if ((connectionType & 4) != 0) {
            typeList.add(ConnectAddr.ConnectType.BLE);
        }
        if ((connectionType & 8) != 0) {
            typeList.add(ConnectAddr.ConnectType.BR);
        }
        if ((connectionType & 0x10) != 0) {
            typeList.add(ConnectAddr.ConnectType.COAP);
        }
        return typeList;
    }

    /**
     * Callers treat an empty result as having no mapping and fall back to other ids.
     */
    public static String getDeviceUdid(String deviceId) {
        if (sDeviceHashIdMap.containsKey(deviceId)) {
            HwLog.info(TAG, "get real udid:", StringUtils.mask(sDeviceHashIdMap.get(deviceId)));
            return sDeviceHashIdMap.get(deviceId);
        }
        return "";
    }

    private Integer mergeConnectTypes(int addedConnectTypes, String deviceId, DeviceInfo device, String connectDeviceId,
        Integer storedConnectTypes) {
        // storedConnectTypes is unboxed here, so a null stored value throws a
        // NullPointerException.
        int oldConnectTypes = storedConnectTypes;
        int newConnectTypes = addedConnectTypes | storedConnectTypes;
        // Example: a stored 2 (LAN) plus an added 4 (BLE) gives 6, which counts as re-online and
        // is posted to the view; a stored 6 plus an added 4 stays 6 and is not posted.
        if (isReOnline(newConnectTypes, oldConnectTypes)) {
            HwLog.info(TAG, "reOnline device:", StringUtils.mask(deviceId));
            DeviceConvertUtil.convertUntrustedDeviceInfo(UntrustedDeviceManager.getInstance().getDeviceInfo(deviceId))
                .ifPresent(value -> sUiHandler.post(() -> {
                    FloatCameraViewManager.onMoreDeviceOnline(value);
                }));
        }

        // 更新设备连接列表
        updateConnectTypes(deviceId, device);
        // The merged mask is returned for the caller to store; this method does not write it to
        // sDeviceIdConnectTypeMap.
        return newConnectTypes;
    }

    private static void offLineConnections() {
        // Both expiries run before pruning, so the address lists reflect the bits cleared in this
        // pass.
        offlineConnectionType(sBleOnlineTimeMap, 4);
        offlineConnectionType(sWifiOnlineTimeMap, 2);
        for (Map.Entry<String, List<ConnectAddr>> entry : sDeviceConnectAddrMap.entrySet()) {
            // Every device in the address map needs an entry in the type map, because a missing
            // one unboxes null and throws. Example: a mask of 6 whose BLE entry expired becomes 2,
            // so only LAN addresses stay.
            int connectionType = sDeviceIdConnectTypeMap.get(entry.getKey());
            List<ConnectAddr.ConnectType> connectTypeList = convertToConnectTypeList(connectionType);
            entry.getValue().removeIf(connectAddr -> {
                return !connectTypeList.contains(connectAddr.getConnectType());
            });
        }

        // Schedules the next pass only while the runnable is set, so release ends the cycle.
        if (sUiHandler != null && sOffLineConnectionRunnable != null) {
            sUiHandler.postDelayed(sOffLineConnectionRunnable, DEVICE_SCAN_TIME);
        }
    }

    private static void offlineConnectionType(Map<String, Long> onlineTimeMap, int offlineConnectionType) {
        long nowTime = System.currentTimeMillis();
        for (Iterator<Map.Entry<String, Long>> it = onlineTimeMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Long> onLineInfo = it.next();
            // Example: a device seen at time T and checked at T+7000 ms gives 7000 > 6000, so its
            // bit is cleared; checked at exactly T+6000, it stays.
            if (nowTime - onLineInfo.getValue() > DEVICE_OFFLINE_TIME) {
                // computeIfPresent leaves devices without a mask untouched, and the AND with the
                // inverted bit clears only this connection type.
                sDeviceIdConnectTypeMap.computeIfPresent(onLineInfo.getKey(),
                    (key, value) -> value & ~offlineConnectionType);
                HwLog.info(TAG, "off line device", StringUtils.mask(onLineInfo.getKey()), "because connection:",
                    offlineConnectionType, "time out");
                // The view is told the whole device went offline, even when other connection bits
                // are still set.
                sUiHandler.post(() -> FloatCameraViewManager.onMoreDeviceOffline(onLineInfo.getKey()));
                // Removing the entry reports each timeout once, until a new last-seen time is
                // stored.
                it.remove();
            }
        }
    }

    /**
     * 释放
     */
    public static void release() {
        // Stops only the periodic offline pass; the static maps keep their contents.
        sOffLineConnectionRunnable = null;
    }

    private void updateConnectTypes(String deviceId, DeviceInfo deviceInfo) {
        List<ConnectAddr> deviceConnectAddrList = sDeviceConnectAddrMap.get(deviceId);
        // Devices without an address list are skipped, because no list is created here.
        if (deviceConnectAddrList != null) {
            List<ConnectAddr.ConnectType> connectTypeList = deviceConnectAddrList.stream()
                .map(ConnectAddr::getConnectType)
                .collect(Collectors.toList());
            // Types are collected before the loop, so several new addresses of the same new type
            // in one update are all added.
            for (ConnectAddr connectAddr : deviceInfo.getConnectAddrs()) {
                if (!connectTypeList.contains(connectAddr.getConnectType())) {
                    deviceConnectAddrList.add(connectAddr);
                }
            }
            // The list was changed in place, and put stores the same object back under the same
            // key.
            sDeviceConnectAddrMap.put(deviceId, deviceConnectAddrList);
        }
    }

    @Override
    public void deviceOffline(final Device device) {
        HwLog.info(TAG, "not trust deviceOffline, device id:", StringUtils.mask(device.getDeviceId()), "|Device name",
            device.getDeviceName());
        // Views are updated only through the UI thread handler.
        sUiHandler.post(() -> FloatCameraViewManager.onMoreDeviceOffline(device));
    }

    @Override
    public void deviceOnline(final Device device) {
        HwLog.info(TAG, "not trust deviceOnline, device id:", StringUtils.mask(device.getDeviceId()), "|Device name:",
            device.getDeviceName());
        sUiHandler.post(() -> FloatCameraViewManager.onMoreDeviceOnline(device));
    }

    @Override
    public void deviceUpdate(final DeviceInfo deviceInfo) {
    }

    private static boolean isReOnline(int newConnectTypes, int oldConnectTypes) {
        // Re-online needs both LAN (2) and BLE (4) set in the new mask, with at least one of them
        // missing from the old mask.
        if ((newConnectTypes & 2) == 0) {
            return false;
        }
        if ((newConnectTypes & 4) == 0) {
            return false;
        }
        if ((oldConnectTypes & 2) == 0) {
            return true;
        }
        return (oldConnectTypes & 4) == 0;
    }
}
