/*
 * Connects the collaboration card view to the continuity service and to Wi-Fi and Bluetooth state.
 * A single instance is set up with initCollaborationBusiness, which stores the listener and view
 * type; doSubscribe then registers a binder callback keyed by the view type, and initState reports
 * an initial status on a pool thread and registers a Wi-Fi and Bluetooth receiver. Service
 * callbacks filter devices, log tasks and forward everything to the listener, while the receiver
 * triggers system status refreshes off the main thread. handleDestroy reverses subscription and
 * registration; a later init call replaces the listener and view type for all callbacks.
 */
package com.huawei.controlcenter.plugincard.presenter;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.RemoteException;

import com.huawei.controlcenter.base.listener.IViewEventListener;
import com.huawei.controlcenter.base.model.SystemStatus;
import com.huawei.controlcenter.base.utils.ContinuityServiceUtil;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.continuity.IContinuityServiceCallback;
import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.CollectionUtil;
import com.huawei.controlcenter.util.DeviceUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 协同卡片业务层
 *
 */
public class CollaborationBusiness {
    private static final String TAG = "CollaborationBusiness";

    private static final Object BUSINESS_LOCK = new Object();

    /**
     * Device type codes for which a device on a different account must pass an extra visibility
     * check in getSupportDevices.
     */
    private static final List<String> SUPPORT_ACCOUNT_DEVICES = Arrays.asList("00B", "00C", "011", "09C", "00E", "A0F");

    /**
     * View listener receiving every forwarded event; replaced on each initCollaborationBusiness
     * call and read by callbacks on other threads.
     */
    private IViewEventListener mListener;

    /**
     * Selects the callback key used by doSubscribe and doUnsubscribe and is passed to
     * onProcessDone; value 1 also clears devices on unsubscribe.
     */
    private int mViewType;

    private boolean isRegisterWifiAndBtReceiver = false;

    /**
     * Binder callback registered with the continuity service; each method forwards to mListener,
     * logging an error instead when no listener is set.
     */
    private final IContinuityServiceCallback mCallback = new IContinuityServiceCallback.Stub() {
        @Override
        public void onDeviceListChange(String scene, List<Device> devices) {
            // Filtering runs before the listener sees the list, so the reported count may be lower
            // than the service's list size.
            List<Device> supportDevices = getSupportDevices(devices);
            HwLog.info(TAG, "CcBusiness onDeviceListChange:", scene, "devices:", devices.size(), "supportDevices:",
                supportDevices.size());
            if (mListener != null) {
                mListener.onDeviceListChange(scene, supportDevices);
            } else {
                HwLog.error(TAG, "onDeviceListChange error. mListener is null .");
            }
        }

        @Override
        public void onProcessDone(Device device, ContinuityTask continuityTask) {
            // Reads listener and view type under the same lock as initCollaborationBusiness, so
            // both come from one init call.
            synchronized (BUSINESS_LOCK) {
                if (mListener != null) {
                    mListener.onProcessDone(device, continuityTask, mViewType);
                } else {
                    HwLog.error(TAG, "onProcessDone error. mListener is null .");
                }
            }

        }

        @Override
        public void onTaskChange(List<ContinuityTask> list, int viewType) {
            HwLog.info(TAG, "onTaskChange. tasks.size:", CollectionUtil.isEmpty(list) ? 0 : list.size(),
                "type:", viewType);
            // A null task list is replaced with an empty one so forEach and the listener always
            // receive a list.
            List<ContinuityTask> tasks = list == null ? Collections.emptyList() : list;
            tasks.forEach(info -> {
                HwLog.info(TAG, "onTaskChange", info.getStatus(), info.getScene(), info.isAppTransfer(),
                    info.getTargetDevice(), info.getDevicePackageName());
            });
            if (mListener != null) {
                mListener.onDeviceStateChange(tasks, viewType);
            } else {
                HwLog.error(TAG, "onTaskChange error. mListener is null .");
            }
        }

        @Override
        public void showToast(int textId) {
            if (mListener != null) {
                mListener.showToast(textId);
            } else {
                HwLog.error(TAG, "showToast error. mListener is null .");
            }
        }
    };

    private CollaborationBusiness() {
    }

    public static CollaborationBusiness getInstance() {
        return CollaborationBusiness.SingletonHolder.instance;
    }

    /**
     * No null check here; checkSystemStat tests mListener before scheduling, while the receiver
     * path tests it in onReceive.
     */
    private void notifySystemStatChange() {
        // 多线程访问此方法
        mListener.onSystemStatChange();
    }

    /**
     * Keeps a device when it shares the account, or its type is not in SUPPORT_ACCOUNT_DEVICES, or
     * it passes the ability-visibility check or is temporarily trusted; nulls are dropped. For
     * example, a different-account device of type "00B" that is neither visible nor temporarily
     * trusted is removed.
     */
    private List<Device> getSupportDevices(List<Device> devices) {
        return devices.stream().filter(device -> {
            if (device == null) {
                return false;
            }
            if (device.isSameHwAccount()) {
                return true;
            }
            if (!SUPPORT_ACCOUNT_DEVICES.contains(device.getDeviceType())) {
                return true;
            }
            if (!DeviceUtil.isAllAbilityVisibility(device) && !device.isTempTrustHiPlay()) {
                return false;
            }
            return true;
        }).collect(Collectors.toList());
    }

    /**
     * Calls the callback directly with an empty list so the listener drops its devices; the
     * interface method declares RemoteException, hence the catch.
     */
    private void clearDevices() {
        HwLog.info(TAG, "doUnsubscribe, clear device");
        try {
            // device销毁之前，先置空
            mCallback.onDeviceListChange("CATEGORY_DEFAULT", Collections.emptyList());
        } catch (RemoteException exception) {
            HwLog.warn(TAG, "doUnsubscribe, clear device callback exception");
        }
    }

    private void reportInitialState() {
        if (mListener != null) {
            mListener.onSystemStatChange();
            HwLog.debug(TAG, "initState onSystemStatChange finish");
        } else {
            HwLog.debug(TAG, "initState mListener is null");
        }
    }

    /**
     * Synchronized on this instance, and the flag guards against registering the same receiver
     * twice.
     */
    private synchronized void registerWifiAndBtReceiver() {
        if (isRegisterWifiAndBtReceiver) {
            HwLog.warn(TAG, "already register wifi and bluetooth receiver.no need register again.");
            return;
        }
        HwLog.info(TAG, "register wireless receiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        try {
            AppContextUtil.getContext().registerReceiver(wifiAndBluetoothReceiver, intentFilter);
            isRegisterWifiAndBtReceiver = true;
        } catch (IllegalArgumentException e) {
            HwLog.warn(TAG, "reg wifi stat receiver failed");
        }
    }

    private synchronized void unregisterWifiAndBtReceiver() {
        if (!isRegisterWifiAndBtReceiver) {
            HwLog.warn(TAG, "wifi and bluetooth receiver do not register."
                + "no need unregister again.");
            return;
        }
        HwLog.info(TAG, "unregister wireless receiver");
        try {
            AppContextUtil.getContext().unregisterReceiver(wifiAndBluetoothReceiver);
            isRegisterWifiAndBtReceiver = false;
        } catch (IllegalArgumentException e) {
            HwLog.warn(TAG, "un reg wifi stat receiver failed");
        }
    }

    /**
     * Receives both Wi-Fi and Bluetooth state changes and hands the status refresh to the thread
     * pool.
     */
    private final BroadcastReceiver wifiAndBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || mListener == null) {
                HwLog.error(TAG, "wireless receive intent is null or mListener is null");
                return;
            }
            String action = intent.getAction();
            // The default 0 does not equal WIFI_STATE_UNKNOWN, so only a Wi-Fi intent actually
            // carrying the unknown state marks the global status.
            if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0) == WifiManager.WIFI_STATE_UNKNOWN) {
                GlobalDataManager.setCurSystemStatus(SystemStatus.WIFI_STATE_UNKNOWN);
            }
            HwLog.debug(TAG, "mWirelessReceiver onReceive:", action);
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                || WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // 该action可能在主线程调用，获取bt/wifi可能引起ANR
                ThreadPoolManager.getInstance().executeRunnable(() -> notifySystemStatChange());
            } else {
                HwLog.error(TAG, "invalid action" + action);
            }
        }
    };

    /**
     * 订阅分布式协同服务数据变化
     */
    public void doSubscribe() {
        // The registration key is TAG plus view type, e.g. "CollaborationBusiness1", so each view
        // type holds its own callback slot while sharing mCallback.
        HwLog.info(TAG, "doSubscribe:", TAG + mViewType);
        ContinuityServiceUtil.registerCallback(TAG + mViewType, mCallback);
    }

    /**
     * 取消订阅分布式协同数据变化
     */
    public void doUnsubscribe() {
        HwLog.debug(TAG, "doUnsubscribe:", TAG + mViewType);
        ContinuityServiceUtil.unregisterCallback(TAG + mViewType);
        // Only view type 1 clears devices after unsubscribing, and it does so on a pool thread.
        if (mViewType == 1) {
            ThreadPoolManager.getInstance().executeRunnable(() -> clearDevices());
        }
    }

    /**
     * 管理类销毁
     */
    public void handleDestroy() {
        // Unsubscribes first and then removes the Wi-Fi and Bluetooth receiver; the listener
        // itself is kept.
        HwLog.info(TAG, "handleDestroy");
        doUnsubscribe();
        unregisterWifiAndBtReceiver();
    }

    /**
     * 初始化协同业务，注意此处会覆盖原先的监听器
     *
     * @param listener 监听器
     * @param viewType 视图类型
     */
    public void initCollaborationBusiness(IViewEventListener listener, int viewType) {
        HwLog.info(TAG, "complex monitor business");
        // Both fields are written under BUSINESS_LOCK, matching the lock taken in onProcessDone.
        synchronized (BUSINESS_LOCK) {
            mListener = listener;
            mViewType = viewType;
        }

    }

    /**
     * 初始化状态
     */
    public void initState() {
        HwLog.debug(TAG, "initState onSystemStatChange start");
        // The initial status report runs on a pool thread, while receiver registration happens on
        // the calling thread.
        ThreadPoolManager.getInstance().executeRunnable(() -> reportInitialState());
        registerWifiAndBtReceiver();
    }

    /**
     * 刷新超级终端卡片展示状态
     *
     * @param tempTrust 是否临时信任
     */
    public void changeSuperTerminalCardVisible(boolean tempTrust) {
        if (mListener == null) {
            HwLog.error(TAG, "changeSuperTerminalCardVisible mListener is null");
            return;
        }
        // Called on the caller's thread, unlike the status refreshes, which go through the thread
        // pool.
        mListener.onSuperTerminalCardVisibleChange(tempTrust);
    }

    /**
     * 检查系统状态
     */
    public void checkSystemStat() {
        if (mListener == null) {
            HwLog.warn(TAG, "checkSystemStat listener is null.");
            return;
        }
        // Refresh runs on a pool thread for the same reason as in the receiver: reading Wi-Fi or
        // Bluetooth state may block.
        ThreadPoolManager.getInstance().executeRunnable(() -> notifySystemStatChange());
    }

    private static final class SingletonHolder {
        static final CollaborationBusiness instance = new CollaborationBusiness();
    }

}
