/*
 * Tracks wearable devices for one listener through a singleton whose state is all static.
 * Registering installs a receiver for Bluetooth state, ACL connect and disconnect, Wi-Fi state and
 * a custom refresh action, then runs one query and starts a timer thread that repeats the query.
 * Each query reads the first row of a content provider: a connectedWearableDevice value of null or
 * "false" sends an empty list to the listener. Otherwise, and also when the provider cannot be
 * read, the query asks DeviceManager2 for bound devices and handles the result on the UI handler.
 * Devices in category 06D or 06E become a list of connected devices for the listener and a
 * detected list for DetectTaskManager, and one of them gets a connection monitor whose events
 * trigger another query. Unregistering clears the listener, the timer, the monitor and the
 * remembered device.
 */
package com.huawei.controlcenter.continuity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.os.Looper;

import base.async.lib.tasks.OnFailureListener;
import base.async.lib.tasks.OnSuccessListener;
import base.async.lib.tasks.Task;

import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.continuity.distribute.DistributedDeviceState;
import com.huawei.controlcenter.detect.DetectTaskManager;
import com.huawei.controlcenter.detect.model.DetectedDevice;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.AppInfoUtil;
import com.huawei.controlcenter.util.DeviceUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StringUtils;
import com.huawei.controlcenter.util.SuperDeviceStateUtil;
import com.huawei.wearengine.o.DeviceManager2;
import com.huawei.wearengine.o.WearDevice;
import com.huawei.wearengine.q.MonitorClient;
import com.huawei.wearengine.q.MonitorData;
import com.huawei.wearengine.q.MonitorItem;
import com.huawei.wearengine.q.MonitorListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WearDeviceReceiverManager {
    private static final int NOT_SUPPORT_MUSIC = 0;
    private static final int SUPPORT_MUSIC = 1;
    /**
     * Models whose name starts with this prefix are marked as not supporting music.
     */
    private static final String MOLLY = "Molly";
    private static final String FIELD_CONNECTED_WEARABLE_DEVICE = "connectedWearableDevice";
    private static final String TAG = WearDeviceReceiverManager.class.getSimpleName();
    /**
     * Created eagerly; all the state below is static, so every caller shares one listener,
     * receiver, timer and monitor.
     */
    private static final WearDeviceReceiverManager INSTANCE = new WearDeviceReceiverManager();
    public static final String ACTION_REFRESH_WEAR_DEVICE = "ACTION_REFRESH_WEAR_DEVICE";
    /**
     * Ten-second lifetime with five-second ticks: the timer queries again on each tick and once
     * more at finish, then stops.
     */
    private static final int CHECK_MILLIS_IN_FUTURE_TIME = 10 * 1000;
    private static final int CHECK_COUNTDOWN_INTERVAL_INTERVAL = 5 * 1000;
    private static final List<String> MODEL_LIST = Arrays.asList("Galileo", "Milo", "Jupiter", "Runner", "Frigga",
            "Odin", "Vidar", "Hector", "Latona");
    private static final String FARA = "Fara";
    private static final String HEALTH_PACKAGE_NAME = "com.huawei.health";
    private static final String URI_WEAR_DEVICE_STATE =
            "content://com.huawei.healthcloud.health.provider/wear_device_state";
    /**
     * Only the latest receiver is kept, so unregister removes only the most recently registered
     * one.
     */
    private static WatchReceiver mWatchReceiver;
    /**
     * The device that holds the monitor; its getUuid() is compared with each listed device to
     * decide whether the monitor moves.
     */
    private static WearDevice mConnectedDevice;
    /**
     * Client and listener of the active monitor; they are cleared only by a successful unregister
     * that still matches them.
     */
    private static MonitorClient mMonitorClient;
    private static MonitorListener mMonitorListener;
    private static CountDownTimer mCountDownTimer;

    /**
     * Looper of the timer thread, kept so removeTimer can quit it from another thread.
     */
    private static Looper sTimerLooper;

    /**
     * Receives every device list; startQueryWearDevice returns early while this is null, so it
     * must be set before the first query.
     */
    private static OnWatchDeviceChangeListener mDeviceChangeListener;

    private WearDeviceReceiverManager() {
    }

    public static WearDeviceReceiverManager getInstance() {
        return INSTANCE;
    }

    public interface OnWatchDeviceChangeListener {
        void wearDeviceChange(List<Device> watchDeviceList);
    }

    class WatchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            String action = intent.getAction();
            // Every action in the filter leads to the same handling below, so no action is treated
            // differently.
            if (action == null || action.length() == 0) {
                HwLog.warn(TAG, "watch receiver action is null");
                return;
            }
            boolean btEnable = SuperDeviceStateUtil.isBtEnable();
            boolean wifiEnable = SuperDeviceStateUtil.isWifiEnable();
            HwLog.info(TAG, "watch receiver acl action = " + action + " btEnable = " + btEnable + " wifiEnable "
                    + wifiEnable);
            // A query runs only when both radios are on; otherwise the listener gets an empty list
            // and the wearables are dropped.
            if (btEnable && wifiEnable) {
                startQueryWearDevice(receiverContext);
            } else if (mDeviceChangeListener != null) {
                mDeviceChangeListener.wearDeviceChange(new ArrayList<Device>());
            }
        }
    }

    /**
     * The listener is set first because the immediate query below returns early without it.
     */
    public void registerWearDeviceReceiver(Context context, OnWatchDeviceChangeListener watchListener) {
        HwLog.info(TAG, "register watch receiver");
        mDeviceChangeListener = watchListener;
        registerReceiver(context);
        startQueryWearDevice(context);
        startTimer(context);
    }

    private void startTimer(final Context context) {
        // CountDownTimer delivers its callbacks through the Looper of the thread that builds it: a
        // thread of its own, whose loop() handles them until the timer ends or is removed, which
        // quits the looper and ends the thread.
        new Thread(() -> {
            Looper.prepare();
            sTimerLooper = Looper.myLooper();
            mCountDownTimer = new CountDownTimer(CHECK_MILLIS_IN_FUTURE_TIME, CHECK_COUNTDOWN_INTERVAL_INTERVAL) {
                @Override
                public void onFinish() {
                    HwLog.info(TAG, "queryWatch onFinish");
                    startQueryWearDevice(context);
                    // Quits this thread's looper after the final query, so loop() returns and the
                    // timer thread ends.
                    Looper.myLooper().quitSafely();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    HwLog.info(TAG, "queryWatch onTick");
                    startQueryWearDevice(context);
                }
            };
            mCountDownTimer.start();
            Looper.loop();
        }, "wear_device_timer").start();
    }

    /**
     * Called for each matching device in updateWearDevice and again at unregister; once the timer
     * is nulled, later calls do nothing.
     */
    private void removeTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
            // quitSafely drops ticks not yet due and ends the timer thread's loop.
            sTimerLooper.quitSafely();
        }
    }

    private void registerReceiver(Context context) {
        mWatchReceiver = new WatchReceiver();
        try {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(ACTION_REFRESH_WEAR_DEVICE);
            // An IllegalArgumentException is only logged, and mWatchReceiver keeps the new
            // receiver either way.
            context.registerReceiver(mWatchReceiver, filter);
        } catch (IllegalArgumentException e) {
            HwLog.warn(TAG, "registerReceiver receiver failed");
        }
    }

    public void unregisterWatchReceiver(Context context) {
        try {
            HwLog.info(TAG, "unregister watch receiver");
            if (mWatchReceiver != null) {
                context.unregisterReceiver(mWatchReceiver);
            }
        } catch (IllegalArgumentException e) {
            HwLog.warn(TAG, "unregisterWatchReceiver receiver failed");
        }
        // With the listener null, later timer, monitor or broadcast queries return at once.
        mDeviceChangeListener = null;
        removeTimer();
        unregisterWearDeviceMonitor();
        // Forgetting the device means the next query that finds a matching device registers a
        // fresh monitor.
        mConnectedDevice = null;
    }

    public void startQueryWearDevice(Context context) {
        if (context == null) {
            HwLog.warn(TAG, "queryWatch context is null");
            return;
        }
        if (mDeviceChangeListener == null) {
            HwLog.warn(TAG, "queryWatch has not set listener");
            return;
        }
        Cursor cur = null;
        try {
            // Only the first row of the result is read.
            cur = context.getContentResolver().query(Uri.parse(URI_WEAR_DEVICE_STATE), null, null, null, null);
            if (cur == null || !cur.moveToNext()) {
                HwLog.info(TAG, "query deviceState cursor is null");
            } else {
                // The value is compared as text: only null or exactly "false" counts as no device,
                // and any other value such as "true" goes on to the device lookup.
                String connectedWearableDevice = cur.getString(cur.getColumnIndex(FIELD_CONNECTED_WEARABLE_DEVICE));
                HwLog.info(TAG, "queryWatch getCommonDevice hasConnectedWearableDevice = ",
                        connectedWearableDevice);
                if (isNoDeviceConnected(connectedWearableDevice)) {
                    return;
                }
            }
        } catch (SecurityException | SQLException | IllegalArgumentException e) {
            HwLog.error(TAG, "query deviceState has an exception");
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        // Reached when the row reports a device, or when the provider gave no usable row.
        getCommonDevice(context);
    }

    private boolean isNoDeviceConnected(String connectedWearableDevice) {
        // Boolean.FALSE.toString() is "false", and the match is case-sensitive, so "FALSE" counts
        // as connected.
        if (connectedWearableDevice == null || Boolean.FALSE.toString().equals(connectedWearableDevice)) {
            HwLog.warn(TAG, "query deviceState no connected device");
            if (mDeviceChangeListener != null) {
                mDeviceChangeListener.wearDeviceChange(new ArrayList<Device>());
            }
            return true;
        }
        return false;
    }

    private void getCommonDevice(final Context context) {
        Task<List<WearDevice>> getBoundDeviceTask = DeviceManager2.getInstance().getDevices();
        getBoundDeviceTask.addOnSuccessListener(new OnSuccessListener<List<WearDevice>>() {
            @Override
            public void onSuccess(final List<WearDevice> deviceList) {
                // Results move to the UI handler, so updateWearDevice and the static fields it
                // changes run on that handler's thread.
                ThreadPoolManager.getInstance().getUiHandler().post(() -> {
                    HwLog.info(TAG, "queryWatch allDevice = " + deviceList);
                    updateWearDevice(deviceList, context);
                });
            }
        });
        getBoundDeviceTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                HwLog.warn(TAG, "getCommonDevice exception " + exception);
                // On failure the listener is cleared only when the named package is not installed;
                // otherwise it keeps its last list.
                if (mDeviceChangeListener != null && !AppInfoUtil.isAppExist(context, HEALTH_PACKAGE_NAME)) {
                    HwLog.info(TAG, "getCommonDevice health app not exist to remote device");
                    mDeviceChangeListener.wearDeviceChange(new ArrayList<Device>());
                }
            }
        });
    }

    private void updateWearDevice(List<WearDevice> deviceList, Context context) {
        ArrayList<Device> wearDevices = new ArrayList<>();
        List<DetectedDevice> detectedDeviceList = new ArrayList<>();
        // A null or empty list sends empty lists to both the listener and DetectTaskManager.
        if (deviceList != null && !deviceList.isEmpty()) {
            for (WearDevice device : deviceList) {
                String deviceCategory = device.getCategory();
                if (StringUtils.isEmpty(deviceCategory)) {
                    HwLog.info(TAG, "queryWatch deviceCategory is empty");
                    continue;
                }
                // Devices of unknown category are treated as 06D and kept.
                if (DeviceUtil.isUnKnowDevice(deviceCategory)) {
                    deviceCategory = "06D";
                }
                // Only categories 06D and 06E pass; other devices are skipped without touching the
                // timer or the monitor.
                if (!"06D".equals(deviceCategory) && !"06E".equals(deviceCategory)) {
                    HwLog.info(TAG, "queryWatch deviceCategory is not Watch or band");
                    continue;
                }
                HwLog.info(TAG, "queryWatch isConnected = " + device.isConnected());
                // Any matching device, connected or not, stops the timer, so further queries come
                // from the monitor and from broadcasts.
                removeTimer();
                // The monitor is moved only when the device id getUuid() differs. With several matching
                // devices, each differing one replaces the last, so the final one in the list
                // stays monitored.
                if (mConnectedDevice == null || !mConnectedDevice.getUuid().equals(device.getUuid())) {
                    unregisterWearDeviceMonitor();
                    mConnectedDevice = device;
                    registerWearDeviceMonitor(context);
                } else {
                    HwLog.info(TAG, "queryWatch device is same");
                }
                // Every matching device enters the detected list; its invisible reason is 0 when
                // connected and 1005 otherwise.
                DetectedDevice wearDevice = new DetectedDevice(device.getUuid(), device.getName(), deviceCategory, 2);
                wearDevice.setInvisibleReason(device.isConnected() ? 0 : 1005);
                detectedDeviceList.add(wearDevice);
                // Only connected devices reach the listener's list.
                if (device.isConnected()) {
                    addOnlineDevice(wearDevices, device, deviceCategory);
                }
            }
        }

        if (mDeviceChangeListener != null) {
            mDeviceChangeListener.wearDeviceChange(wearDevices);
        }
        // DetectTaskManager is notified even when no listener is set.
        DetectTaskManager.getInstance().notifyWearDeviceChanged(detectedDeviceList);
    }

    private void addOnlineDevice(ArrayList<Device> wearDevices, WearDevice device, String deviceCategory) {
        // Built with an empty second field and the DEFAULT state before conversion to a Device.
        DistributedDeviceState deviceState = new DistributedDeviceState(device.getUuid(), "",
                deviceCategory, device.getName(), ContinuityState.DEFAULT);
        Device transDevice = deviceState.transToDevice();
        String deviceModel = device.getModel();
        HwLog.info(TAG, "addOnlineDevice deviceCategory = " + deviceCategory + " model = " + deviceModel);
        // For example, category 06E, or a model starting with Molly, gives NOT_SUPPORT_MUSIC,
        // while 06D with any other model gives SUPPORT_MUSIC; getModel must be non-null here.
        if ("06E".equals(deviceCategory) || deviceModel.startsWith(MOLLY)) {
            transDevice.setSupportMusicType(NOT_SUPPORT_MUSIC);
        } else {
            transDevice.setSupportMusicType(SUPPORT_MUSIC);
        }
        wearDevices.add(transDevice);
    }

    private void registerWearDeviceMonitor(final Context context) {
        // A new client and listener replace the fields; because the fields now hold the new pair,
        // the success handler of the earlier unregister leaves them in place.
        mMonitorClient = new MonitorClient();
        mMonitorListener = new MonitorListener() {
            @Override
            public void onChanged(int type, MonitorItem listenMode,
                    MonitorData connectionStatusEvent) {
                if (connectionStatusEvent != null) {
                    int connectionStatus = connectionStatusEvent.asInt();
                    HwLog.info(TAG, "monitor onChanged connectionStatus = " + connectionStatus);
                }
                // Any connection event, with or without data, triggers a full query; the status
                // value is only logged.
                startQueryWearDevice(context);
            }
        };
        // Registers for connection changes on the current mConnectedDevice; the outcome is only
        // logged, and a failure leaves the fields set.
        Task<Void> registerTask = mMonitorClient.register(mConnectedDevice, MonitorItem.MONITOR_ITEM_CONNECTION,
                mMonitorListener);
        registerTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                HwLog.info(TAG, "monitor register monitor success");
            }
        });
        registerTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                HwLog.warn(TAG, "monitor register monitor exception = " + exception);
            }
        });
    }

    private void unregisterWearDeviceMonitor() {
        if (mMonitorClient != null && mMonitorListener != null) {
            // Captures the listener being removed, so the asynchronous success check can tell
            // whether a newer monitor has been registered since.
            final MonitorListener listener = mMonitorListener;
            Task<Void> unregisterTask = mMonitorClient.unregister(listener);
            unregisterTask.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void unused) {
                    // Fields are cleared only on success, and only while no newer monitor has
                    // replaced them; on failure the old client and listener references remain.
                    if (mMonitorListener == listener) {
                        mMonitorClient = null;
                        mMonitorListener = null;
                    }
                    HwLog.info(TAG, "unregisterMonitor monitor success");
                }
            });
            unregisterTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    HwLog.info(TAG, "unregisterMonitor monitor exception = " + exception);
                }
            });
        }
    }
}
