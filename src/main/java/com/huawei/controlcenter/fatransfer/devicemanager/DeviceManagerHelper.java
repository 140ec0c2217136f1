/*
 * Static wrapper around a single DeviceManager2 client, used to discover nearby devices and turn
 * network ids into udids. initDeviceDiscover creates the client and binds its service. start
 * switches discovery to continuous mode with timeout 180000; if no client exists yet, it sets
 * isNeedStart and creates one, and onServiceConnected then applies continuous mode once. stop and
 * releaseDeviceDiscover clear that pending flag. Every static method and both listener callbacks
 * lock DeviceManagerHelper.class, so sDeviceManager and isNeedStart change only under that one
 * lock.
 */
package com.huawei.controlcenter.fatransfer.devicemanager;

import android.content.Context;

import lib.device.manager.client.DeviceManager2;
import app.device.data.DeviceRecord;
import app.device.data.DeviceSnapshot;

import com.huawei.controlcenter.fatransfer.utils.Utils;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StringUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * DeviceManagerHelper
 *
 */
public class DeviceManagerHelper {
    /**
     * DEVICE_FOUND_TYPE_P2P
     */
    public static final int DEVICE_FOUND_TYPE_P2P = 1;
    /**
     * DEVICE_FOUND_TYPE_LAN
     */
    public static final int DEVICE_FOUND_TYPE_LAN = 2;
    /**
     * DEVICE_FOUND_TYPE_BLE
     */
    public static final int DEVICE_FOUND_TYPE_BLE = 4;
    /**
     * DEVICE_FOUND_TYPE_BR
     */
    public static final int DEVICE_FOUND_TYPE_BR = 8;
    /**
     * DEVICE_FOUND_TYPE_COAP
     */
    public static final int DEVICE_FOUND_TYPE_COAP = 16;

    private static final String TAG = "DeviceManagerHelper";

    /**
     * Mode values passed to setDiscoveryMode: stop uses pause (1) with timeout 0, and start uses
     * continuity (2) with DISCOVERY_TIMEOUT.
     */
    private static final int DISCOVERY_MODE_PAUSE = 1;
    private static final int DISCOVERY_MODE_CONTINUITY = 2;
    private static final long DISCOVERY_TIMEOUT = 180000L;

    /**
     * Null means there is no client. It is cleared on service disconnect and on release, and every
     * method checks it before use.
     */
    private static DeviceManager2 sDeviceManager = null;
    /**
     * Set only by start when no client exists; consumed by onServiceConnected, and cleared by stop
     * and releaseDeviceDiscover.
     */
    private static boolean isNeedStart = false;

    private static DeviceManager2.DeviceListener sListener = new DeviceManager2.DeviceListener() {
        @Override
        public void onServiceDisconnected() {
            synchronized (DeviceManagerHelper.class) {
                HwLog.info(TAG, "onServiceDisconnected");
                // Dropping the reference makes later calls see no client, so the next start or
                // initDeviceDiscover builds and binds a new one.
                sDeviceManager = null;
            }
        }

        @Override
        public void onServiceConnected() {
            synchronized (DeviceManagerHelper.class) {
                HwLog.info(TAG, "onServiceConnected");
                // Covers a connect event that arrives after releaseDeviceDiscover has already
                // nulled the reference.
                if (sDeviceManager == null) {
                    HwLog.error(TAG, "sDeviceManager is null");
                    return;
                }
                if (isNeedStart) {
                    // The flag is reset before discovery is applied, so a deferred start is
                    // applied only once per request.
                    isNeedStart = false;
                    sDeviceManager.setDiscoveryMode(DISCOVERY_MODE_CONTINUITY, DISCOVERY_TIMEOUT);
                }
            }
        }
    };

    private DeviceManagerHelper() {
    }

    /**
     * getOnlineDevHashId
     *
     * @return Set<String>
     */
    public static synchronized Set<String> getOnlineDevHashId() {
        if (sDeviceManager == null) {
            HwLog.error(TAG, "getOnlineDevHashId, sDeviceManager is null");
            return Collections.emptySet();
        }
        HwLog.info(TAG, "getOnlineDevHashId started.");
        DeviceSnapshot devices = sDeviceManager.getAllNodeBasicInfo();
        HwLog.info(TAG, "getOnlineDevHashId end.");
        // A null snapshot, a null node list and an empty node list all give the same immutable
        // empty set.
        if (devices == null || devices.getNodeList() == null || devices.getNodeList().isEmpty()) {
            HwLog.info(TAG, "getOnlineDevHashId, getAllNodeBasicInfo is empty");
            return Collections.emptySet();
        }
        // Sized to the node count. Each network id is mapped to a udid, shortened and hex-encoded
        // by Utils; nodes that produce the same short id collapse into one entry.
        Set<String> onLineHashId = new HashSet<>(devices.getNodeList().size());
        for (DeviceRecord nodeInfo : devices.getNodeList()) {
            String udid = sDeviceManager.getUdidByNetworkId(nodeInfo.getNetworkId());
            onLineHashId.add(Utils.byte2Hex(Utils.getShortDeviceIdBytes(udid)));
            // The udid is masked before logging, while the device name is logged as is.
            HwLog.info(TAG, "online device, devName:", nodeInfo.getDeviceName(), ",udid:",
                    StringUtils.mask(udid));
        }
        return onLineHashId;
    }

    /**
     * getUdid
     *
     * @param networkId networkId
     * @return String
     */
    public static synchronized String getUdid(String networkId) {
        // Returns an empty string rather than null when there is no client or networkId is empty.
        if (sDeviceManager == null || StringUtils.isEmpty(networkId)) {
            HwLog.error(TAG, "getUdid, sDeviceManager || networkId is null");
            return "";
        }
        return sDeviceManager.getUdid(networkId);
    }

    /**
     * initDeviceDiscover
     */
    public static synchronized void initDeviceDiscover() {
        // A second call while a client exists returns early, so the service is not bound twice.
        if (sDeviceManager != null) {
            HwLog.info(TAG, "initDeviceDiscover all ready init.");
            return;
        }
        Context context = AppContextUtil.getHiPlayContext();
        // With no context, no client is made; a flag set by start stays true until stop or release
        // clears it.
        if (context == null) {
            HwLog.error(TAG, "initDeviceDiscover context null.");
            return;
        }
        HwLog.info(TAG, "initDeviceDiscover");
        // The shared listener is passed in here, so connection events for this client reach
        // sListener.
        sDeviceManager = new DeviceManager2(context, sListener);
        sDeviceManager.connectService();
    }

    public static synchronized void releaseDeviceDiscover() {
        HwLog.info(TAG, "releaseDeviceDiscover");
        if (sDeviceManager == null) {
            HwLog.warn(TAG, "releaseDeviceDiscover but device manager already null");
            return;
        }

        try {
            // Clearing the flag first means a start that is still pending does not run against a
            // connection being torn down.
            isNeedStart = false;
            sDeviceManager.disconnectService();
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "releaseDeviceDiscover device discover IllegalArgumentException");
        }
        // Runs even after an IllegalArgumentException from disconnectService, so a later
        // initDeviceDiscover always creates a fresh client.
        sDeviceManager = null;
    }

    /**
     * start
     */
    public static synchronized void start() {
        HwLog.info(TAG, "start");
        if (sDeviceManager == null) {
            HwLog.info(TAG, "start but device manager already null, init service");
            isNeedStart = true;
            initDeviceDiscover();
            return;
        }
        // With a client present, discovery mode is set right away rather than deferred.
        sDeviceManager.setDiscoveryMode(DISCOVERY_MODE_CONTINUITY, DISCOVERY_TIMEOUT);
    }

    /**
     * stop
     */
    public static synchronized void stop() {
        HwLog.info(TAG, "stop");
        isNeedStart = false;
        if (sDeviceManager == null) {
            HwLog.warn(TAG, "stop but device manager already null");
            return;
        }
        // Pause with a zero timeout. Without a manager, stop only clears the pending start above.
        sDeviceManager.setDiscoveryMode(DISCOVERY_MODE_PAUSE, 0L);
    }
}
