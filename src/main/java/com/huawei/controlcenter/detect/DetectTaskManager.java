/*
 * Keeps the devices reported by three sources, ds, all-connect and wear, in separate lists and
 * pushes the merged list to every registered remote callback. Each notify method is synchronized
 * on the singleton, compares the incoming data with its list and, only when something changed,
 * calls notifyCallbacks. notifyCallbacks snapshots the three lists and sends the snapshot to each
 * client on its own pool task. startDetect stores a CallbackHolder under the caller's key, links
 * it to the client's binder death and sends the current list once. stopDetect or the client's
 * death removes the holder and unlinks it.
 */
package com.huawei.controlcenter.detect;

import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.continuity.state.StateInfo;
import com.huawei.controlcenter.detect.model.DetectedDevice;
import com.huawei.controlcenter.detect.utils.InvisibleReasonUtil;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * DetectTaskManager supply sdk manager the api
 *
 */
public class DetectTaskManager {
    private static final String TAG = DetectTaskManager.class.getSimpleName();

    /**
     * Registered clients by key, at most one holder per key; a new registration replaces the old
     * one.
     */
    private ConcurrentHashMap<String, CallbackHolder> mCallbacks = new ConcurrentHashMap<>();

    private List<DetectedDevice> mDsDevices = new ArrayList<>();

    private List<DetectedDevice> mAllConnectDevices = new ArrayList<>();

    private List<DetectedDevice> mWearDevices = new ArrayList<>();

    /**
     * Wraps one client callback and also serves as its death recipient, so a dead client removes
     * its own registration.
     */
    private class CallbackHolder implements IBinder.DeathRecipient {
        private String key;

        private IDetectCallback callback;

        CallbackHolder(String key, IDetectCallback callback) {
            this.key = key;
            this.callback = callback;
        }

        @Override
        public void binderDied() {
            HwLog.warn(TAG, "binderDied, key:", key);
            removeCallback(key);
        }

        void linkToDeath() {
            HwLog.info(TAG, "linkToDeath, key:", key);
            if (callback == null) {
                HwLog.error(TAG, "linkToDeath, mCallback is null.");
                return;
            }

            IBinder binder = callback.asBinder();
            if (binder == null) {
                HwLog.error(TAG, "linkToDeath, binder is null.");
                return;
            }
            try {
                // If the client is already dead the link throws RemoteException. The holder is
                // then removed, but only if it is still the one stored under its key.
                binder.linkToDeath(this, 0);
            } catch (RemoteException ex) {
                HwLog.error(TAG, "linkToDeath exception.");
                mCallbacks.remove(key, this);
            }
        }

        void unlinkFromDeath() {
            HwLog.info(TAG, "unlinkToDeath, key:", key);
            if (callback == null) {
                HwLog.error(TAG, "unlinkToDeath, mCallback is null.");
                return;
            }

            IBinder binder = callback.asBinder();
            if (binder == null) {
                HwLog.error(TAG, "unlinkToDeath, binder is null.");
                return;
            }
            try {
                // unlinkToDeath throws NoSuchElementException when this recipient was never
                // linked, as after a failed link; that case is only logged.
                binder.unlinkToDeath(this, 0);
            } catch (NoSuchElementException ex) {
                HwLog.error(TAG, "unlinkToDeath exception.");
            }
        }

        void notifyDevices(List<DetectedDevice> devices) {
            if (callback == null) {
                HwLog.error(TAG, "notifyCallback, mCallback is null.");
                return;
            }
            try {
                // Failures are logged and dropped. The holder stays registered and there is no
                // retry.
                callback.onDeviceChanged(devices);
            } catch (RemoteException ex) {
                HwLog.error(TAG, "notifyCallback RemoteException");
            } catch (Exception ex) {
                HwLog.error(TAG, "notifyCallback Exception");
            }
        }
    }

    private static class InstanceHolder {
        /**
         * Created on the first getInstance call; JVM class initialization makes that creation
         * happen once across threads.
         */
        private static final DetectTaskManager INSTANCE = new DetectTaskManager();
    }

    public static DetectTaskManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private DetectTaskManager() {
    }

    /**
     * check whether the task map is empty
     *
     */
    public boolean hasDetectingTask() {
        // Returns true while at least one callback is registered.
        return !mCallbacks.isEmpty();
    }

    /**
     * clear tasks in map
     *
     */
    public void clearTasks() {
        HwLog.info(TAG, "clear task");
        // Holders are dropped without unlinking, so a later death of such a client only reaches
        // removeCallback's missing-key log.
        mCallbacks.clear();
    }

    /**
     * notify the change of device connection state
     *
     * @param deviceState physical connection state
     * @param connected whether the device is added
     */
    public synchronized void notifyAllConnectDeviceChanged(StateInfo deviceState, boolean connected) {
        if (deviceState == null) {
            HwLog.error(TAG, "notifyDeviceChanged, DistributedDeviceState is null");
            return;
        }
        HwLog.info(TAG, "notifyAllConnectDeviceChanged, isAdd:", connected);

        // A device with a null or empty id is keyed by MAC address for both add and remove, so a
        // removal finds the entry its add created.
        String id;
        if (TextUtils.isEmpty(deviceState.getDeviceId())) {
            id = deviceState.getMacAddress();
        } else {
            id = deviceState.getDeviceId();
        }
        boolean isChanged;
        if (connected) {
            DetectedDevice device = new DetectedDevice(id, deviceState.getDeviceName(),
                deviceState.getDeviceType(), Constants.SOURCE_ALL_CONNECT);
            // Adds the device when its id is new. For a known id, the change flag comes from
            // DetectedDevice.update and the stored entry stays in place.
            isChanged = updateDevice(device, mAllConnectDevices);
        } else {
            isChanged = removeDevice(id, mAllConnectDevices);
        }

        if (isChanged) {
            notifyCallbacks();
        } else {
            HwLog.info(TAG, "notifyAllConnectDeviceChanged, not changed, isAdd:", connected);
        }
    }

    /**
     * notify the change of ds device
     *
     * @param deviceList device list
     */
    public synchronized void notifyDsDeviceChanged(List<Device> deviceList) {
        if (deviceList == null) {
            HwLog.error(TAG, "notifyDsDeviceChanged, devices is null");
            return;
        }
        HwLog.info(TAG, "notifyDsDeviceChanged, size:", deviceList.size());

        // Null entries are dropped before comparing, so the stored list never holds null.
        List<DetectedDevice> devices = toDetectedDevices(deviceList);
        // Unlike the all-connect path, the ds list is replaced wholesale, and only when the
        // comparison reports a change.
        if (updateDevice(devices, mDsDevices)) {
            mDsDevices.clear();
            mDsDevices.addAll(devices);
            notifyCallbacks();
        } else {
            HwLog.info(TAG, "notifyDsDeviceChanged, not changed");
        }
    }

    /**
     * notify the change of wear device
     *
     * @param devices wear device list
     */
    public synchronized void notifyWearDeviceChanged(List<DetectedDevice> devices) {
        if (devices == null) {
            HwLog.error(TAG, "notifyWearDeviceChanged, devices is null");
            return;
        }
        HwLog.info(TAG, "notifyWearDeviceChanged, size:", devices.size());

        // Wear devices are stored as given, without conversion; the caller's elements are copied
        // in, not the list itself.
        if (updateDevice(devices, mWearDevices)) {
            mWearDevices.clear();
            mWearDevices.addAll(devices);
            notifyCallbacks();
        } else {
            HwLog.info(TAG, "notifyWearDeviceChanged, not changed");
        }
    }

    /**
     * start detect device
     *
     * @param key    callback key
     * @param callback callback
     * @return result code
     */
    public int startDetect(String key, IDetectCallback callback) {
        // Valid keys have 1 to 64 characters; e.g. a 65-character key returns INVALID_PARAMS and
        // registers nothing.
        if (callback == null) {
            HwLog.error(TAG, "startDetect, invalid callback.");
            return Constants.INVALID_PARAMS;
        } else if (TextUtils.isEmpty(key) || key.length() > Constants.KEY_MAX_LENGTH) {
            HwLog.error(TAG, "startDetect, invalid key.");
            return Constants.INVALID_PARAMS;
        }

        CallbackHolder holder = new CallbackHolder(key, callback);
        addCallback(key, holder);
        // The first snapshot goes out on a pool task, so startDetect returns OK before the client
        // receives anything.
        ThreadPoolManager.getInstance().executeRunnable(() -> notifyCallback(holder));
        return Constants.OK;
    }

    /**
     * stop detect device
     *
     * @param key callback key
     * @return result code
     */
    public int stopDetect(String key) {
        // Same key rule as startDetect. An unknown but valid key still returns OK and only logs.
        if (TextUtils.isEmpty(key) || key.length() > Constants.KEY_MAX_LENGTH) {
            HwLog.error(TAG, "stopDetect, invalid key.");
            return Constants.INVALID_PARAMS;
        }

        removeCallback(key);
        return Constants.OK;
    }

    /**
     * Example: list [A,B] with new C appends C and returns true. A new A calls update on the new A
     * with the stored A and returns its result. An empty list behaves as no match.
     */
    private boolean updateDevice(DetectedDevice newDevice, List<DetectedDevice> devices) {
        if (devices.isEmpty()) {
            devices.add(newDevice);
            return true;
        }

        for (DetectedDevice oldDevice : devices) {
            if (Objects.equals(newDevice.getId(), oldDevice.getId())) {
                return newDevice.update(oldDevice);
            }
        }

        devices.add(newDevice);
        return true;
    }

    private boolean updateDevice(List<DetectedDevice> newDevices, List<DetectedDevice> oldDevices) {
        // Any size difference counts as a change without comparing content, e.g. two old devices
        // and three new ones.
        if (newDevices.size() != oldDevices.size()) {
            return true;
        }

        // Each new device must find an old one with the same id and identical content; a missing
        // id or a differing field returns true at once. Example: old [A,B] and new [A,C] finds A
        // equal, then C has no match, so the result is true.
        for (DetectedDevice newDevice : newDevices) {
            boolean isFind = false;
            for (DetectedDevice oldDevice : oldDevices) {
                if (!Objects.equals(newDevice.getId(), oldDevice.getId())) {
                    continue;
                }

                if (!isSameContent(newDevice, oldDevice)) {
                    return true;
                }
                isFind = true;
                break;
            }

            if (!isFind) {
                return true;
            }
        }
        return false;
    }

    private boolean isSameContent(DetectedDevice one, DetectedDevice another) {
        // All six fields must match; id, name, type and JSON content are compared null-safely.
        return Objects.equals(one.getId(), another.getId())
                && Objects.equals(one.getName(), another.getName())
                && Objects.equals(one.getType(), another.getType())
                && one.getSource() == another.getSource()
                && one.getInvisibleReason() == another.getInvisibleReason()
                && Objects.equals(one.getJsonContent(), another.getJsonContent());
    }

    private void addCallback(String key, CallbackHolder callback) {
        HwLog.info(TAG, "addCallback, key:", key);

        // The old holder is unlinked and removed before the new one is linked, so the old client's
        // death cannot drop the new registration. The new holder is stored before linking, so a
        // failed link can remove it again.
        if (mCallbacks.containsKey(key)) {
            HwLog.warn(TAG, "addCallback before, key:", key);
            removeCallback(key);
        }
        mCallbacks.put(key, callback);
        callback.linkToDeath();
    }

    private void removeCallback(String key) {
        HwLog.info(TAG, "removeCallback, key:", key);

        // Removal uses the key alone, so a death notification removes whatever holder is stored
        // under it at that moment.
        CallbackHolder callback = mCallbacks.remove(key);
        if (callback != null) {
            callback.unlinkFromDeath();
        } else {
            HwLog.warn(TAG, "removeCallback, not add callback before, key:", key);
        }
    }

    private void notifyCallback(CallbackHolder callback) {
        List<DetectedDevice> devices = getAllDevices();
        callback.notifyDevices(devices);
    }

    private void notifyCallbacks() {
        // With no clients the snapshot is not built at all.
        if (mCallbacks.isEmpty()) {
            HwLog.info(TAG, "no detect task.");
            return;
        }
        // One snapshot is shared by all clients in this round.
        List<DetectedDevice> devices = getAllDevices();

        // Each client gets its own pool task, so a slow or failing client does not delay the
        // others.
        mCallbacks.values().forEach(client -> ThreadPoolManager.getInstance().executeRunnable(
            () -> client.notifyDevices(devices)));
    }

    /**
     * Synchronized so the three lists are read together. The new list keeps the order ds,
     * all-connect, wear and is not affected by later list updates, though the device objects are
     * shared.
     */
    private synchronized List<DetectedDevice> getAllDevices() {
        HwLog.info(TAG, "notifyCallbacks, ds size:", mDsDevices.size(),
                ", allConnect size:", mAllConnectDevices.size(), ", wear size:", mWearDevices.size());
        List<DetectedDevice> devices = new ArrayList<>(mDsDevices);
        devices.addAll(mAllConnectDevices);
        devices.addAll(mWearDevices);
        return devices;
    }

    private boolean removeDevice(String id, List<DetectedDevice> devices) {
        boolean isChanged = false;
        // Only the first device with the id is removed; returns false when none matches.
        for (Iterator<DetectedDevice> iterator = devices.iterator(); iterator.hasNext();) {
            DetectedDevice device = iterator.next();
            if (Objects.equals(device.getId(), id)) {
                isChanged = true;
                iterator.remove();
                break;
            }
        }
        return isChanged;
    }

    private List<DetectedDevice> toDetectedDevices(List<Device> devices) {
        List<DetectedDevice> detectedDevices = new ArrayList<>(devices.size());
        for (Device device : devices) {
            if (device == null) {
                HwLog.error(TAG, "toDetectedDevices, device is null.");
                continue;
            }
            DetectedDevice detectedDevice = new DetectedDevice(device.getDeviceId(),
                device.getDeviceName(), device.getDeviceType(), Constants.SOURCE_DS);
            // Ds devices also carry the invisible reason from InvisibleReasonUtil and the device
            // JSON, and isSameContent compares both.
            detectedDevice.setInvisibleReason(InvisibleReasonUtil.getInvisibleReason(device));
            detectedDevice.setJsonContent(device.getJsonStr());
            detectedDevices.add(detectedDevice);
        }
        return detectedDevices;
    }
}
