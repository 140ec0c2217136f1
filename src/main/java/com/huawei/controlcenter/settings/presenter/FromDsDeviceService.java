/*
 * Singleton that takes device lists from the continuity service and sorts them into my devices,
 * shared devices and temporarily trusted devices. initService configures and starts the continuity
 * plugin and speaker scan, then registers a callback; destroyService stops them and clears the
 * lists. Each device list update drops unsupported types and builds items. It replaces the
 * temporary list, then updates the shared and my-device lists, pushing only lists that changed and
 * asking OtherDeviceService to refresh. Getters return fresh copies, so callers cannot alter the
 * stored lists.
 */
package com.huawei.controlcenter.settings.presenter;

import com.huawei.controlcenter.base.utils.ContinuityServiceUtil;
import com.huawei.controlcenter.continuity.IContinuityServiceCallback;
import com.huawei.controlcenter.continuity.utils.SpeakerScanServiceUtil;
import com.huawei.controlcenter.model.BaseItem;
import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.model.ItemType;
import com.huawei.controlcenter.settings.utils.CreateItemUtil;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 从分布式的Service获取设备列表
 *
 * @see BaseNotifyService
 */
public class FromDsDeviceService extends BaseNotifyService {
    private static final String TAG = "ST:FromDsDeviceService";

    /**
     * One callback instance is used for every registration with the continuity service.
     */
    private final IContinuityServiceCallback.Stub mContinuityServiceCallback = new ContinuityCallback();

    /**
     * Holds the last pushed list; notifyChanged compares new data against it.
     */
    private final List<BaseItem> mMyDevices = new ArrayList<>();

    private final List<BaseItem> mSharedDevices = new ArrayList<>();

    private final List<BaseItem> mTempTrustedDevices = new ArrayList<>();

    /**
     * Private, so the only instance comes from getInstance.
     */
    private FromDsDeviceService() {
    }

    public static FromDsDeviceService getInstance() {
        // The holder class is loaded, and the instance created, on the first call; the JVM makes
        // that class initialization thread-safe.
        return InstanceHolder.INSTANCE;
    }

    /**
     * Cleared first, so a null or empty input leaves the list empty.
     */
    private void refreshTempTrustedDevice(List<BaseItem> tempTrustedDevices) {
        mTempTrustedDevices.clear();
        if (tempTrustedDevices == null || tempTrustedDevices.isEmpty()) {
            return;
        }
        mTempTrustedDevices.addAll(tempTrustedDevices);
    }

    @Override
    protected void destroyService() {
        // Unregisters, stops and stops scanning, roughly the reverse of initService, then drops
        // all cached devices.
        ContinuityServiceUtil.unregisterCallback(TAG);
        ContinuityServiceUtil.stop("com.huawei.controlcenter8");
        SpeakerScanServiceUtil.stopScanSpeaker();
        mMyDevices.clear();
        mSharedDevices.clear();
        mTempTrustedDevices.clear();
    }

    @Override
    public List<BaseItem> getBaseItems() {
        // Returns my devices followed by shared devices, in a new list on each call.
        List<BaseItem> items = new ArrayList<>();
        items.addAll(mMyDevices);
        items.addAll(mSharedDevices);
        return items;
    }

    /**
     * 获取我的设备列表
     *
     * @return 我的设备列表
     */
    public List<BaseItem> getMyBaseItems() {
        List<BaseItem> items = new ArrayList<>();
        items.addAll(mMyDevices);
        return items;
    }

    /**
     * 获取共享列表
     *
     * @return 共享列表
     */
    public List<BaseItem> getSharedBaseItems() {
        List<BaseItem> items = new ArrayList<>();
        items.addAll(mSharedDevices);
        return items;
    }

    /**
     * 获取临时可信设备列表
     *
     * @return 临时可信设备列表
     */
    public List<BaseItem> getTempTrustedDevices() {
        List<BaseItem> items = new ArrayList<>();
        items.addAll(mTempTrustedDevices);
        return items;
    }

    @Override
    protected void initService() {
        ContinuityServiceUtil.setViewType(8);
        ContinuityServiceUtil.pluginInit(AppContextUtil.getContext());
        SpeakerScanServiceUtil.doScanDevice(AppContextUtil.getContext(), true);
        ContinuityServiceUtil.start("CATEGORY_DEFAULT", "com.huawei.controlcenter8");
        // The callback is registered last, after the plugin is configured and started.
        ContinuityServiceUtil.registerCallback(TAG, mContinuityServiceCallback);
    }

    @Override
    public void notifyChanged(ItemType type, List<BaseItem> list) {
        // Any type other than MY_DEVICE is compared against, and stored into, the shared list.
        List<BaseItem> oldData = (type == ItemType.MY_DEVICE)
            ? mMyDevices
            : mSharedDevices;
        notifyChanged(type, list, oldData);
        // For MY_DEVICE, OtherDeviceService refreshes even when nothing changed; when the list did
        // change, the inner call has already refreshed once, so it runs twice.
        if (type == ItemType.MY_DEVICE) {
            OtherDeviceService.getInstance().refreshDevices();
        }
    }

    private void notifyChanged(ItemType type, List<BaseItem> newData, List<BaseItem> oldData) {
        // When isItemChanged reports no change, which includes a null list, nothing is stored or
        // pushed. Otherwise the contents are copied into the stored list and newData itself is
        // pushed.
        if (isItemChanged(oldData, newData)) {
            oldData.clear();
            oldData.addAll(newData);
            super.notifyChanged(type, newData);
            OtherDeviceService.getInstance().refreshDevices();
        }
    }

    /**
     * Holder that creates the singleton lazily on first access.
     */
    private static final class InstanceHolder {
        /**
         * SingletonHolder instance
         *
         * @see FromDsDeviceService
         */
        private static final FromDsDeviceService INSTANCE = new FromDsDeviceService();
    }

    private class ContinuityCallback extends IContinuityServiceCallback.Stub {
        @Override
        public void onDeviceListChange(String scene, List<Device> devices) {
            // A null list is ignored, and the stored lists are kept.
            if (devices == null) {
                HwLog.error(TAG, "onDeviceListChange, devices is null");
                return;
            }
            HwLog.info(TAG, "onDeviceListChange, scene:", scene, ", devices size:",
                devices.size());
            List<BaseItem> myDevices = new ArrayList<>();
            List<BaseItem> sharedDevices = new ArrayList<>();
            List<BaseItem> tempTrustedDevices = new ArrayList<>();
            for (Device device : devices) {
                // Devices whose type is not in the supported list are skipped entirely.
                if (!getSupportedDeviceTypes().contains(device.getDeviceType())) {
                    HwLog.warn(TAG, "not support device type,", device);
                    continue;
                }
                // Devices for which no item can be built are dropped. OTHER_DEVICE items that are
                // not always trusted go to the temporary list; always-trusted OTHER_DEVICE items
                // and any other type are only logged.
                CreateItemUtil.createDeviceItem(device).ifPresent(item -> {
                    if (item.getType() == ItemType.MY_DEVICE) {
                        myDevices.add(item);
                    } else if (item.getType() == ItemType.SHARED_DEVICE) {
                        sharedDevices.add(item);
                    } else if (item.getType() == ItemType.OTHER_DEVICE && !item.isAlwaysTrusted()) {
                        tempTrustedDevices.add(item);
                    } else {
                        HwLog.info(TAG, "not need handled");
                    }
                });
            }
            // The temporary list is replaced directly, with no change check and no push to
            // listeners.
            refreshTempTrustedDevice(tempTrustedDevices);
            notifyChanged(ItemType.SHARED_DEVICE, sharedDevices); // 先通知共享设备
            notifyChanged(ItemType.MY_DEVICE, myDevices); // 再通知我的设备
            // Sizes are logged after both updates, so they show the stored lists, which stay the
            // same when nothing changed.
            HwLog.info(TAG, "my size:", mMyDevices.size(), ", shared size:", mSharedDevices.size());
        }

        /**
         * These callbacks only log, and do not change any device list.
         */
        @Override
        public void showToast(int resId) {
            HwLog.info(TAG, "showToast");
        }

        @Override
        public void onTaskChange(List<ContinuityTask> tasks, int reason) {
            HwLog.info(TAG, "onTaskChange");
        }

        @Override
        public void onProcessDone(Device device, ContinuityTask task) {
            HwLog.info(TAG, "onProcessDone");
        }
    }
}
