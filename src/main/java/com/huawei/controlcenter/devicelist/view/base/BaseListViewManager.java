/*
 * Keeps two device lists, "my devices" and "more devices", and pushes snapshots of them to a
 * MainView. Subclasses supply discovery, broadcasts, the transfer scene and dismissal. Every
 * change to the lists happens under mLock, and the lists and mView must be set by subclasses
 * before use. Adds and setMyDevices post the view refresh to the UI handler. Removals,
 * setMoreDevice and updateContinuityState update the view directly on the calling thread while
 * holding the lock. updateContinuityState rewrites a device's state and error code, and may then
 * show a toast and call the subclass's dismiss.
 */
package com.huawei.controlcenter.devicelist.view.base;

import com.huawei.controlcenter.base.utils.ToastUtil;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.devicelist.model.DeviceItem;
import com.huawei.controlcenter.devicelist.view.MainView;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.util.HwLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * class BaseListViewManager
 *
 */
public abstract class BaseListViewManager {
    private static final String TAG = BaseListViewManager.class.getSimpleName();

    /**
     * Guards both lists and reads of mView, including inside the refresh runnables posted to the
     * UI handler.
     */
    protected final Object mLock = new Object();

    protected MainView mView;

    /**
     * Both lists are changed in place. The view always gets a new ArrayList, so later list changes
     * do not alter its snapshot, but the DeviceItem objects are shared, so state set in
     * updateContinuityState is visible through earlier snapshots too.
     */
    protected List<DeviceItem> mMoreDevices;

    protected List<DeviceItem> mMyDevices;

    /**
     * Start discovery devices.
     *
     */
    public abstract void startDiscoveryDevices();

    /**
     * Stop discovery devices.
     *
     */
    public abstract void stopDiscoveryDevices();

    /**
     * Register broadcasts.
     *
     */
    public abstract void registerBroadcasts();

    /**
     * Unregister broadcasts.
     *
     */
    public abstract void unregisterBroadcasts();

    /**
     * Return Transfer Scene.
     *
     */
    public abstract int getTransferScene();

    /**
     * Returns if DevicesListView is showing or not.
     *
     */
    public abstract boolean isShowing();

    /**
     * Dismiss DevicesListView with animation.
     *
     */
    public abstract void dismiss();

    /**
     * Dismiss DevicesListView without animation.
     *
     */
    public abstract void dismissWithoutAnimation();

    private void updateMoreDevicesView() {
        synchronized (mLock) {
            mView.setMoreDevices(new ArrayList<>(mMoreDevices));
        }
    }

    private void updateMyDevicesView() {
        synchronized (mLock) {
            mView.setMyDevices(new ArrayList<>(mMyDevices));
        }
    }

    private void refreshMyDevicesView() {
        synchronized (mLock) {
            mView.setMyDevices(new ArrayList<>(mMyDevices));
        }
    }

    /**
     * Duplicates are detected with DeviceItem equality, and a device already in my devices is
     * never added here. The item is stored even when mView is null; only the refresh is skipped.
     */
    protected void addMoreDevice(DeviceItem deviceItem) {
        synchronized (mLock) {
            if (mMyDevices.contains(deviceItem)) {
                HwLog.info(TAG, "addMoreDevice, already exist, device", deviceItem);
                return;
            }
            if (mMoreDevices.contains(deviceItem)) {
                HwLog.info(TAG, "addMoreDevice, already exist, device", deviceItem);
                return;
            }
            mMoreDevices.add(deviceItem);

            if (mView == null) {
                HwLog.error(TAG, "addMoreDevice, mView is null");
                return;
            }

            // The view refresh is posted to the UI handler, and it copies the list under the lock
            // when it runs, not when it is posted.
            ThreadPoolManager.getInstance().getUiHandler().post(this::updateMoreDevicesView);
        }
    }

    protected void addMyDevice(DeviceItem deviceItem) {
        synchronized (mLock) {
            if (mMyDevices.contains(deviceItem)) {
                HwLog.info(TAG, "addMyDevice, but already exist.", deviceItem);
                return;
            }
            mMyDevices.add(deviceItem);

            if (mView == null) {
                HwLog.error(TAG, "addMyDevice, mView is null");
                return;
            }
            ThreadPoolManager.getInstance().getUiHandler().post(this::updateMyDevicesView);
        }
    }

    /**
     * Returns false when the device is absent. Unlike the add methods, the refresh happens right
     * away on the calling thread, not through the UI handler.
     */
    protected boolean removeMoreDevice(DeviceItem deviceItem) {
        synchronized (mLock) {
            if (!mMoreDevices.contains(deviceItem)) {
                HwLog.info(TAG, "removeUntrustedDevice, but not exist.", deviceItem);
                return false;
            }
            boolean flag = mMoreDevices.remove(deviceItem);
            if (flag && mView != null) {
                mView.setMoreDevices(new ArrayList<>(mMoreDevices));
            } else {
                HwLog.error(TAG, "removeMoreDevice:", flag, ", mView:", mView);
            }
            return flag;
        }
    }

    protected boolean removeMyDevice(DeviceItem deviceItem) {
        synchronized (mLock) {
            if (!mMyDevices.contains(deviceItem)) {
                HwLog.info(TAG, "addMyDevice, not exist.", deviceItem);
                return false;
            }
            boolean flag = mMyDevices.remove(deviceItem);
            if (flag && mView != null) {
                mView.setMyDevices(new ArrayList<>(mMyDevices));
            } else {
                HwLog.error(TAG, "addMyDevice:", flag, ",mView:", mView);
            }
            return flag;
        }
    }

    /**
     * Replaces the contents in place, keeping the same list object, and refreshes the view
     * directly. setMyDevices posts its refresh instead.
     */
    protected void setMoreDevice(List<DeviceItem> deviceItems) {
        HwLog.info(TAG, "setMoreDevice:", deviceItems);
        synchronized (mLock) {
            mMoreDevices.clear();
            mMoreDevices.addAll(deviceItems);
            if (mView == null) {
                HwLog.error(TAG, "setMoreDevice, mView is null");
                return;
            }
            mView.setMoreDevices(new ArrayList<>(mMoreDevices));
        }
    }

    protected void setMyDevices(List<DeviceItem> deviceItems) {
        HwLog.info(TAG, "setMyDevice:", deviceItems);
        synchronized (mLock) {
            mMyDevices.clear();
            mMyDevices.addAll(deviceItems);
            if (mView == null) {
                HwLog.error(TAG, "setMyDevice, mView is null");
                return;
            }
            ThreadPoolManager.getInstance().getUiHandler().post(this::refreshMyDevicesView);
        }
    }

    /**
     * A device is matched in my devices by network id only, and in more devices by network id or
     * device id. Only the first match in each list is updated. If a device appears in both lists,
     * the result from more devices overwrites the auto-dismiss decision. dismiss is called while
     * mLock is still held.
     */
    protected void updateContinuityState(String networkId, ContinuityState state, int errCode) {
        synchronized (mLock) {
            if (mView == null) {
                HwLog.error(TAG, "updateContinuityState, mView is null");
                return;
            }

            boolean isNeedAutoDismiss = false;
            boolean isMyDevice = false;
            for (DeviceItem item : mMyDevices) {
                if (!Objects.equals(networkId, item.getNetworkId())) {
                    continue;
                }

                // The decision compares the new state with the item's previous state, so it must
                // be computed before setContinuityState overwrites it.
                isNeedAutoDismiss = isNeedAutoDismiss(state, errCode, item.getContinuityState());
                item.setContinuityState(state);
                item.setErrCode(errCode);
                mView.setMyDevices(new ArrayList<>(mMyDevices));
                isMyDevice = true;
                break;
            }

            for (DeviceItem item : mMoreDevices) {
                if (!Objects.equals(networkId, item.getNetworkId())
                    && !Objects.equals(networkId, item.getDeviceId())) {
                    continue;
                }

                isNeedAutoDismiss = isNeedAutoDismiss(state, errCode, item.getContinuityState());
                item.setContinuityState(state);
                item.setErrCode(errCode);

                mView.setMoreDevices(new ArrayList<>(mMoreDevices));
                isMyDevice = true;
                break;
            }

            // A toast appears only for a positive error code and only if some device in either
            // list matched.
            if (isMyDevice && errCode > 0) {
                ToastUtil.showContinueToast(errCode);
            }

            if (isNeedAutoDismiss) {
                dismiss();
            }
        }
    }

    /**
     * For example, in scene 1 with a change from another state to CONTINUING and errCode 0, the
     * result is true. Repeating the same state, any nonzero errCode, or transfer scene 2 gives
     * false, so repeated notifications never trigger a dismiss.
     */
    private boolean isNeedAutoDismiss(ContinuityState state, int errCode, ContinuityState continuityState) {
        return getTransferScene() != 2 && state != continuityState
            && (state == ContinuityState.CONTINUING || state == ContinuityState.DEFAULT) && errCode == 0;
    }
}
