/*
 * Controls the device discovery mode of a DeviceManager2 service connection. Mode 1 stops
 * discovery, 2 starts it and 4 pauses it. The context, manager and pending mode are all guarded by
 * the class monitor. If the manager is null, stop and pause only record their mode. start also
 * binds the service through initDeviceDiscover, and onServiceConnected later replays the recorded
 * mode. setServiceContext must run first, or no bind happens. start and stop also send paired
 * start/stop broadcasts through BroadcastUtil.
 */
package com.huawei.controlcenter.continuity.utils;

import android.content.Context;

import lib.device.manager.client.DeviceManager2;

import com.huawei.controlcenter.broadcast.util.BroadcastUtil;
import com.huawei.controlcenter.util.HwLog;

/**
 * Switches the device discovery mode of the device manager service.
 *
 */
public class DeviceDiscoveryModeHelper {
    private static final String TAG = "DiscModeHelper";

    /**
     * 60,000 ms, or 60 s. It is passed to setDiscoveryMode for start and stop, and as the third
     * argument of sendNoRepeatBroadcast.
     */
    private static final long CONTINUITY_DISCOVERY_TIMEOUT = 60 * 1000L;

    private static final int DISCOVERY_MODE_PAUSE = 4;

    private static final int DISCOVERY_MODE_START = 2;

    private static final int DISCOVERY_MODE_STOP = 1;

    // mode to apply once the device manager service is connected
    private static int sNeedProcessMode = DISCOVERY_MODE_STOP;

    private static Context sContext;

    private static DeviceManager2 sDeviceManager;

    private static DeviceManager2.DeviceListener sListener = new DeviceManager2.DeviceListener() {
        @Override
        public void onServiceDisconnected() {
            synchronized (DeviceDiscoveryModeHelper.class) {
                HwLog.warn(TAG, "service disconnected");
                // Clearing the field lets the next start() bind again through initDeviceDiscover.
                sDeviceManager = null;
            }
        }

        @Override
        public void onServiceConnected() {
            synchronized (DeviceDiscoveryModeHelper.class) {
                HwLog.info(TAG, "DeviceManager service connect. sNeedProcessMode:", sNeedProcessMode);
                // The field can already be null here if stop() or onServiceDisconnected cleared it
                // before this callback arrived.
                if (sDeviceManager == null) {
                    HwLog.error(TAG, "device manager process handle failed.");
                    return;
                }

                // Example: start() with no manager binds and records 2, then this callback calls
                // start(). Now the manager is set, so start() calls setDiscoveryMode(2, 60000).
                // The class lock is reentrant, so this nested call does not block.
                switch (sNeedProcessMode) {
                    case DISCOVERY_MODE_STOP:
                        stop();
                        break;
                    case DISCOVERY_MODE_START:
                        start();
                        break;
                    case DISCOVERY_MODE_PAUSE:
                        pause();
                        break;
                    default:
                        HwLog.error(TAG, "sNeedProcessMode error.");
                        break;
                }
            }
        }
    };

    private DeviceDiscoveryModeHelper() {
    }

    /**
     * Init device discover
     *
     */
    public static void initDeviceDiscover() {
        synchronized (DeviceDiscoveryModeHelper.class) {
            // A non-null manager means a bind was already made, even if the connect callback has
            // not come yet.
            if (sDeviceManager != null) {
                HwLog.debug(TAG, "initDeviceDiscover all ready init.");
                return;
            }
            // Without a context, start() leaves the manager null and only records its mode for a
            // later connect.
            if (sContext == null) {
                HwLog.warn(TAG, "initDeviceDiscover context null.");
                return;
            }

            HwLog.info(TAG, "initDeviceDiscover");
            sDeviceManager = new DeviceManager2(sContext, sListener);
            sDeviceManager.connectService();
        }
    }

    /**
     * Pause device discovery
     *
     */
    public static void pause() {
        synchronized (DeviceDiscoveryModeHelper.class) {
            HwLog.info(TAG, "pause device discovery.");
            if (sDeviceManager == null) {
                HwLog.warn(TAG, "pause device discovery failed, sDeviceManager is null");
                sNeedProcessMode = DISCOVERY_MODE_PAUSE;
                return;
            }
            // Pause passes a timeout of 0, unlike start and stop, which pass 60 s.
            sDeviceManager.setDiscoveryMode(DISCOVERY_MODE_PAUSE, 0L);
        }
    }

    /**
     * Set service context
     *
     * @param context context
     */
    public static void setServiceContext(Context context) {
        if (context == null) {
            HwLog.warn(TAG, "setServiceContext context null.");
            return;
        }

        synchronized (DeviceDiscoveryModeHelper.class) {
            sContext = context;
        }
    }

    /**
     * Start device discovery
     *
     */
    public static void start() {
        synchronized (DeviceDiscoveryModeHelper.class) {
            HwLog.info(TAG, "start device discovery.");
            if (sDeviceManager == null) {
                HwLog.warn(TAG, "start device discovery failed, try bind DeviceManager.");
                // The bind and the mode write both happen under the class lock, and
                // onServiceConnected takes the same lock. So the callback reads the mode only
                // after it has been set to start.
                initDeviceDiscover();
                sNeedProcessMode = DISCOVERY_MODE_START;
                return;
            }
            sDeviceManager.setDiscoveryMode(DISCOVERY_MODE_START, CONTINUITY_DISCOVERY_TIMEOUT);
            // Alongside discovery, this also calls SpeakerScanServiceUtil.doScanDevice with false.
            SpeakerScanServiceUtil.doScanDevice(sContext, false);
            // The recorded send time of the opposite action is cleared before this one is sent;
            // stop() does the mirror image.
            BroadcastUtil.clearSendBroadcastTime("com.huawei.controlcenter.DEVICE_DISCOVERY_STOP");
            BroadcastUtil.sendNoRepeatBroadcast(sContext, "com.huawei.controlcenter.DEVICE_DISCOVERY_START",
                CONTINUITY_DISCOVERY_TIMEOUT);
        }
    }

    /**
     * Stop device discovery and release the device manager
     *
     */
    public static void stop() {
        synchronized (DeviceDiscoveryModeHelper.class) {
            HwLog.info(TAG, "stop device discovery.");
            if (sDeviceManager == null) {
                HwLog.warn(TAG, "stop device discovery failed, sDeviceManager is null");
                sNeedProcessMode = DISCOVERY_MODE_STOP;
                return;
            }
            sDeviceManager.setDiscoveryMode(DISCOVERY_MODE_STOP, CONTINUITY_DISCOVERY_TIMEOUT);
            BroadcastUtil.clearSendBroadcastTime("com.huawei.controlcenter.DEVICE_DISCOVERY_START");
            BroadcastUtil.sendNoRepeatBroadcast(sContext, "com.huawei.controlcenter.DEVICE_DISCOVERY_STOP",
                CONTINUITY_DISCOVERY_TIMEOUT);
            try {
                // An IllegalArgumentException from disconnectService is swallowed, so the field is
                // still cleared below.
                sDeviceManager.disconnectService();
            } catch (IllegalArgumentException exception) {
                HwLog.debug(TAG, "stop device discover IllegalArgumentException");
            }
            // The manager is dropped after every stop, so the next start() must bind a new
            // DeviceManager2.
            sDeviceManager = null;
        }
    }
}
