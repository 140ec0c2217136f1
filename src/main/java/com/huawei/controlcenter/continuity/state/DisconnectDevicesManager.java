/*
 * Runs one package's request to disconnect every tracked device and reports progress and outcome
 * to its callback as integer codes. disconnectDevices checks its input and posts the work to the
 * handler. disconnectAllDevices then runs under a static lock. It turns away any other package
 * while one holds the manager, calls disconnectCurrentDevice for each entry, and either reports at
 * once or waits. While waiting, the state-list listener sends code 101 when the list empties, and
 * a 6-second timeout sends 105 if it does not. The stored callback survives code 100 and is
 * cleared after any other code.
 */
package com.huawei.controlcenter.continuity.state;

import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.android.emcom.EmcomManagerEx;
import com.huawei.controlcenter.continuity.IDisconnectDeviceCallback;
import com.huawei.controlcenter.continuity.model.DeviceContinuityState;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.CollectionUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StringUtils;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class DisconnectDevicesManager {
    /**
     * Delay in milliseconds (6 * 1000 = 6000) before onDisconnectTimeout reports code 105 if the
     * state list has not emptied by then.
     */
    private static final long MAX_TIMEOUT_TIME = 6 * 1000L;
    /**
     * Static, so every instance shares this one lock; it guards the holding package, the stored
     * callback and most reads of the state list.
     */
    private static final Object LOCK = new Object();
    private static final String TAG = "DisconnectDevicesManager";

    private final Handler mHandler;
    private final DeviceStateList mDeviceStateList;
    /**
     * Held from the start of a request until a code other than 100 is sent; while it is null,
     * notifyDisconnectResult drops every result.
     */
    private IDisconnectDeviceCallback mDisconnectDeviceCallback;
    /**
     * Package that owns disconnect requests; it stays set after a request finishes and is cleared
     * only by release with the same name.
     */
    private String mUsingPackageName;
    /**
     * A single Runnable kept in a field so removeCallbacks can cancel exactly the timeout posted
     * earlier.
     */
    private Runnable mTimeoutTask = this::onDisconnectTimeout;

    public DisconnectDevicesManager(Handler handler, DeviceStateList deviceStateList) {
        mHandler = handler;
        mDeviceStateList = deviceStateList;
        // The listener is how completion is detected after the disconnect calls are issued: each
        // change is rechecked on the handler.
        mDeviceStateList.addDeviceStateListener(new DisconnectDeviceStateListener());
    }

    private void runDisconnectAllDevices(final String packageName,
        final IDisconnectDeviceCallback disconnectDeviceCallback) {
        disconnectAllDevices(packageName, disconnectDeviceCallback);
    }

    private void disconnectAllDevices(final String packageName,
        final IDisconnectDeviceCallback disconnectDeviceCallback) {
        synchronized (LOCK) {
            // A different package is refused with code 104 while one holds the manager; the same
            // package may call again and replaces the stored callback.
            if (!StringUtils.isEmpty(mUsingPackageName) && !mUsingPackageName.equals(packageName)) {
                HwLog.info(TAG, "reject, disconnect call by", mUsingPackageName);
                notifyUseByOtherApp(disconnectDeviceCallback, packageName);
                return;
            }
            mDisconnectDeviceCallback = disconnectDeviceCallback;
            mUsingPackageName = packageName;

            // Nothing to disconnect, so 101 is reported at once, which also clears the callback.
            if (mDeviceStateList.isEmptyWithoutNotConflict()) {
                HwLog.info(TAG, "disconnectAllDevice map is empty, notify Ok");
                notifyDisconnectResult(101);
                return;
            }
            EmcomManagerEx emcomManagerEx = EmcomManagerEx.getInstance();
            if (emcomManagerEx == null) {
                HwLog.error(TAG, "disconnectAllDevice emcomManagerEx is null, notify Error");
                notifyDisconnectResult(102);
                return;
            }
            // Code 100 goes out before any disconnect call and keeps the callback registered for
            // the final code.
            notifyDisconnectResult(100);
            // removeIf runs on the list returned by getStatesWithoutNotConflict. An entry is
            // dropped only when disconnectCurrentDevice returns nonzero; entries in state 3 keep
            // result 0 and stay.
            mDeviceStateList
                .getStatesWithoutNotConflict()
                .removeIf(
                    deviceStateInfo -> {
                        int result = 0;
                        // devices in state 3 are not disconnected
                        if (deviceStateInfo.getState() != 3) {
                            result =
                                emcomManagerEx.disconnectCurrentDevice(
                                    deviceStateInfo.getDeviceId(), deviceStateInfo.getServiceType());
                            HwLog.info(
                                TAG,
                                "disconnect device",
                                deviceStateInfo.getMaskDeviceId(),
                                deviceStateInfo.getServiceType(),
                                result);
                        }
                        return result != 0;
                    });
            // If entries remain, completion is left to the state listener, with the timeout as a
            // fallback; the old timeout is removed first so a repeat call leaves only one pending.
            if (mDeviceStateList.isEmptyWithoutNotConflict()) {
                HwLog.info(TAG, "after disconnect map is empty, notify Ok");
                notifyDisconnectResult(101);
            } else {
                mHandler.removeCallbacks(mTimeoutTask);
                mHandler.postDelayed(mTimeoutTask, MAX_TIMEOUT_TIME);
            }
        }
    }

    private void onDisconnectTimeout() {
        HwLog.info(TAG, "disconnect is exceed 6s, notify time out");
        notifyDisconnectResult(105);
    }

    /**
     * Final codes cancel the pending timeout; 100 leaves it running, and 105 comes from the
     * timeout itself. For example, 101 from the listener after 2 s removes the 6 s task, so 105 is
     * never sent.
     */
    private void notifyDisconnectResult(int resultCode) {
        if (mDisconnectDeviceCallback == null) {
            return;
        }
        if (resultCode != 105) {
            if (resultCode != 100) {
                mHandler.removeCallbacks(mTimeoutTask);
            }
        }
        // Exceptions from the remote callback are logged and swallowed, so the callback is still
        // cleared below.
        try {
            HwLog.info(TAG, "notifyDisconnectResult", mUsingPackageName, resultCode);
            mDisconnectDeviceCallback.onDeviceDisconnectDone(resultCode);
        } catch (RemoteException e) {
            HwLog.warn(TAG, "notifyDisconnectResult RemoteException occurs");
        } catch (Exception e) {
            HwLog.warn(TAG, "notifyDisconnectResult Exception occurs");
        }
        // After any code but 100 the request is over; with the callback null, a late timeout or
        // listener update sends nothing.
        if (resultCode != 100) {
            mDisconnectDeviceCallback = null;
        }
    }

    private void notifyUseByOtherApp(
        IDisconnectDeviceCallback disconnectDeviceCallback, String packageName) {
        // The rejected caller gets 104 directly, and its callback is never stored, so the current
        // holder's request is untouched.
        if (disconnectDeviceCallback == null || StringUtils.isEmpty(packageName)) {
            HwLog.error(TAG, "notifyUseByOtherApp input is invalid");
            return;
        }
        try {
            HwLog.info(TAG, "notifyUseByOtherApp", packageName);
            disconnectDeviceCallback.onDeviceDisconnectDone(104);
        } catch (RemoteException e) {
            HwLog.warn(TAG, "notifyUseByOtherApp RemoteException occurs", e.getMessage());
        } catch (Exception e) {
            HwLog.warn(TAG, "notifyUseByOtherApp Exception occurs");
        }
    }

    /**
     * disconnectDevices
     *
     * @param packageName String
     * @param disconnectDeviceCallback IDisconnectDeviceCallback
     * @return int
     */
    public int disconnectDevices(
        final String packageName, final IDisconnectDeviceCallback disconnectDeviceCallback) {
        // Returns 1 for an empty package or a null callback and 0 once work is queued; 0 means
        // only that the request was posted, and the outcome arrives through the callback.
        if (StringUtils.isEmpty(packageName) || disconnectDeviceCallback == null) {
            HwLog.error(TAG, "disconnectDevices input is invalid");
            return 1;
        }
        HwLog.info(TAG, "disconnectDevices", packageName);
        // Posting to the handler puts disconnects, timeouts and listener updates on the handler's
        // thread in posting order.
        mHandler.post(() -> runDisconnectAllDevices(packageName, disconnectDeviceCallback));
        return 0;
    }

    /**
     * getAllDeviceContinuityState
     *
     * @return List DeviceContinuityState
     */
    public List<DeviceContinuityState> getAllDeviceContinuityState() {
        // Every entry is converted, and the whole list is also written to the log as one line.
        List<DeviceContinuityState> result =
            mDeviceStateList
                .getAllDeviceStateInfo()
                .stream()
                .map(DeviceStateList.DeviceStateInfo::transToDeviceContinuityState)
                .collect(Collectors.toList());
        StringBuilder builder = new StringBuilder("getDeviceContinuityStates:");
        result.forEach(state -> builder.append(" ").append(state.toString()));
        HwLog.info(TAG, builder.toString());
        return result;
    }

    /**
     * getAllDeviceIds
     *
     * @return List<String> all device id
     */
    public List<String> getAllDeviceIds() {
        synchronized (LOCK) {
            return mDeviceStateList
                .getAllDeviceStateInfo()
                .stream()
                .map(DeviceStateList.DeviceStateInfo::getDeviceId)
                .collect(Collectors.toList());
        }
    }

    /**
     * Is exist device which stateList contain state and same service type
     *
     * @param states is ContinuityState need check
     * @param serviceType is service type
     * @return true if exist
     */
    public boolean isExistDevice(List<Integer> states, String serviceType) {
        // The states and serviceType checks sit inside the match, so a null or empty states list
        // or an empty serviceType gives false even when devices exist.
        return mDeviceStateList.getAllDeviceStateInfo().stream()
            .anyMatch(info ->
                !CollectionUtil.isEmpty(states) && states.contains(info.getState())
                    && !TextUtils.isEmpty(serviceType) && serviceType.equals(info.getServiceType()));
    }

    /**
     * is need resolve conflict
     *
     * @param device device
     * @param serviceType service type
     * @return boolean
     */
    public boolean isNeedResolveConflict(Device device, String serviceType) {
        synchronized (LOCK) {
            return mDeviceStateList.isNeedResolveConflict(device, serviceType);
        }
    }

    public boolean isStateInfoEmpty() {
        synchronized (LOCK) {
            return mDeviceStateList.isEmptyWithoutNotConflict();
        }
    }

    public void release(String packageName) {
        synchronized (LOCK) {
            // Only the holding package can release; because Objects.equals is used, release(null)
            // passes when no package holds the manager.
            if (!Objects.equals(mUsingPackageName, packageName)) {
                HwLog.warn(TAG, "not current app", mUsingPackageName, packageName);
                return;
            }
            mUsingPackageName = null;
            HwLog.info(TAG, "clear current app", packageName);
        }
    }

    private class DisconnectDeviceStateListener implements DeviceStateList.DeviceStateListener {
        @Override
        public void update() {
            mHandler.post(this::handleStateUpdate);
        }

        private void handleStateUpdate() {
            HwLog.debug(TAG, "DisconnectDeviceStateListener update");
            // Only an empty list matters here, and 101 reaches a caller only if a request's
            // callback is still held.
            if (DisconnectDevicesManager.this.isStateInfoEmpty()) {
                synchronized (LOCK) {
                    notifyDisconnectResult(101);
                }
            }
        }
    }
}
