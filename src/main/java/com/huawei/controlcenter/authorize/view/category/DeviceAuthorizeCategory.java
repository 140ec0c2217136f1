/*
 * Keeps the device list for one section of the authorize screen's RecyclerView. Callers feed
 * untrusted-device events through deviceOnline, deviceUpdate and deviceOffline, and the trusted
 * set through updateTrustDevices. Each of these calls rebuilds mShowDevices in refreshShowDevices,
 * which filters out trusted and capability-gated devices and sorts by type. Only the rebuild takes
 * the write lock on mShowDevices, and the readers take the read lock. A single ContinuityTask, set
 * by updateItemStatus, supplies the state handed to each bound DeviceItemViewHolder.
 */
package com.huawei.controlcenter.authorize.view.category;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.base.view.recyclerview.CategoryViewHolder;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.CollectionUtil;
import com.huawei.controlcenter.util.HashIdUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.SelfDeviceAbilityUtil;
import com.huawei.controlcenter.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

public class DeviceAuthorizeCategory implements CategoryViewHolder {
    private static final String TAG = DeviceAuthorizeCategory.class.getSimpleName();

    /**
     * Holds only devices that passed the filter in updateTrustDevices. They are used solely to
     * exclude matching IDs from the shown list.
     */
    private final List<Device> mTrustDevices = new ArrayList<>();

    /**
     * Raw untrusted devices in arrival order. Membership uses Device.equals through contains,
     * indexOf and remove.
     */
    private final List<Device> mUnTrustDevices = new ArrayList<>();

    /**
     * Filtered, sorted result of the last refreshShowDevices call, guarded by mReadWriteLock.
     */
    private final List<Device> mShowDevices = new ArrayList<>();

    private final ReadWriteLock mReadWriteLock = new ReentrantReadWriteLock();

    /**
     * High-water mark of the shown-list size; it never decreases. For example, sizes 3 then 1
     * leave it at 3.
     */
    private int mDeviceFoundMaxNum = 0;

    private ContinuityTask mContinuityTask;

    /**
     * Returns the tracked task only if its target device equals device. Otherwise it returns a new
     * DEFAULT task, so each bound row gets a non-null task. The orElse fallback is constructed on
     * every call, even when a match exists.
     */
    private ContinuityTask getContinuityTask(Device device) {
        List<ContinuityTask> continuityTasks = new ArrayList<>();
        if (mContinuityTask != null) {
            continuityTasks.add(mContinuityTask);
        }
        return continuityTasks.stream()
                .filter(task -> Objects.equals(task.getTargetDevice(), device))
                .findFirst()
                .orElse(new ContinuityTask(device, ContinuityState.DEFAULT));
    }

    // lower codes are listed first; unsupported types go last
    private int getDeviceOrderCode(Device device) {
        switch (device.getDeviceType()) {
            case "09C":
                return 1;
            case "011":
                return 2;
            case "00E":
                return 3;
            default:
                HwLog.error(TAG, "getDeviceOrderCode error. do not support DeviceType:",
                        device.getDeviceType());
                return Integer.MAX_VALUE;
        }
    }

    /**
     * Trusted IDs are hashed into a local list before the write lock is taken, so only the list
     * rebuild runs under the lock.
     */
    private void refreshShowDevices() {
        List<String> trustDeviceHashIdList = new ArrayList<>();
        if (!CollectionUtil.isEmpty(mTrustDevices)) {
            mTrustDevices.forEach(device ->
                    trustDeviceHashIdList.add(HashIdUtil.transToHashId(device.getDeviceId())));
        }
        try {
            mReadWriteLock.writeLock().lock();
            mShowDevices.clear();
            mShowDevices.addAll(mUnTrustDevices);
            // A device is dropped when its device ID appears among the hashed trusted IDs. It is
            // also dropped when its type is gated off: "00E" and "011" depend on the
            // pad-collaboration check, and "09C" depends on the TV-collaboration check. Any other
            // type is kept.
            mShowDevices.removeIf(device ->  {
                if (trustDeviceHashIdList.contains(device.getDeviceId())) {
                    return true;
                }
                if (!SelfDeviceAbilityUtil.isSupportPadCollaboration() &&
                        Arrays.asList(new String[]{"00E", "011"})
                                .contains(device.getDeviceType())) {
                    return true;
                }
                if (!SelfDeviceAbilityUtil.isSupportTvCollaboration() &&
                        "09C".equals(device.getDeviceType())) {
                    return true;
                }
                return false;
            });
            // The order is "09C", then "011", then "00E". List.sort is stable, so devices of one
            // type keep their mUnTrustDevices order. Unknown types sort last, and
            // getDeviceOrderCode logs an error each time it is asked for one.
            mShowDevices.sort(Comparator.comparingInt(this::getDeviceOrderCode));
            mDeviceFoundMaxNum = Math.max(mDeviceFoundMaxNum, mShowDevices.size());
        } finally {
            mReadWriteLock.writeLock().unlock();
        }
    }

    /**
     * Removes the first equal entry. An absent device changes nothing, but the shown list is still
     * rebuilt.
     */
    public void deviceOffline(Device device) {
        mUnTrustDevices.remove(device);
        refreshShowDevices();
    }

    /**
     * A device already present is replaced in place through deviceUpdate rather than added a
     * second time.
     */
    public void deviceOnline(Device device) {
        if (mUnTrustDevices.contains(device)) {
            deviceUpdate(device);
        } else {
            mUnTrustDevices.add(device);
        }
        refreshShowDevices();
    }

    /**
     * Replacing at the same index keeps the device's position, and therefore its place among equal
     * sort codes. An unknown device is appended, so this method also acts as an add.
     */
    public void deviceUpdate(Device device) {
        int index = mUnTrustDevices.indexOf(device);
        if (index >= 0) {
            mUnTrustDevices.remove(index);
            mUnTrustDevices.add(index, device);
        } else {
            mUnTrustDevices.add(device);
        }
        refreshShowDevices();
    }

    @Override
    public List<Device> getCategoryDevices() {
        try {
            mReadWriteLock.readLock().lock();
            // Returns a copy so callers can iterate after the read lock is released, without
            // seeing later rebuilds.
            return new ArrayList<>(mShowDevices);
        } finally {
            mReadWriteLock.readLock().unlock();
        }
    }

    @Override
    public String getCategoryName() {
        return TAG;
    }

    public int getDeviceFoundMaxNum() {
        return mDeviceFoundMaxNum;
    }

    @Override
    public int getItemCount() {
        try {
            mReadWriteLock.readLock().lock();
            return mShowDevices.size();
        } finally {
            mReadWriteLock.readLock().unlock();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position uses view type 4. onCreateViewHolder ignores viewType and always builds a
        // DeviceItemViewHolder.
        return 4;
    }

    /**
     * True only while the one tracked task is PREPARING or CONNECTING; CONTINUING does not count
     * here.
     */
    public boolean isBindingDevice() {
        return mContinuityTask != null && Arrays.asList(
                ContinuityState.PREPARING, ContinuityState.CONNECTING)
                .contains(mContinuityTask.getStatus());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DeviceItemViewHolder) {
            DeviceItemViewHolder deviceItemViewHolder = (DeviceItemViewHolder) holder;
            // Takes a fresh snapshot on each bind and checks position against its size. An
            // out-of-range position is logged and the holder is left unbound.
            List<Device> categoryDevices = getCategoryDevices();
            if (position >= 0 && position < categoryDevices.size()) {
                Device device = categoryDevices.get(position);
                deviceItemViewHolder.onBindViewHolder(device, getContinuityTask(device));
            } else {
                HwLog.error(TAG, "onBindViewHolder failed, deviceIndex error," +
                                "position:", position,
                        "mDeviceCameras.size:", categoryDevices.size());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceItemViewHolder(
                DeviceItemViewHolder.getItemView(HiPlayApplication.getContext(), parent));
    }

    @Override
    public void updateItemStatus(Device device, ContinuityTask continuityTask) {
        // The ID is masked before logging, and a null device is logged as an empty string.
        String id = device == null ? "" : StringUtils.mask(device.getDeviceId());
        HwLog.info(TAG, "updateItemStatus device:", id, continuityTask);
        // Replaces the only tracked task. The list is not rebuilt here, so rows pick up the new
        // state only when they are next bound.
        mContinuityTask = continuityTask;
    }

    /**
     * Nulls are skipped. A device is kept if it is on the same account, publicly visible, or
     * temporarily trusted. An empty input leaves the trusted set empty, so all capability-allowed
     * untrusted devices become visible.
     */
    public void updateTrustDevices(List<Device> trustDevices) {
        mTrustDevices.clear();
        if (!CollectionUtil.isEmpty(trustDevices)) {
            List<Device> sameHwTrustDevices = trustDevices.stream()
                    .filter(device -> {
                        if (device == null) {
                            return false;
                        }
                        return device.isSameHwAccount() || device.isPublicVisibility()
                                || device.isTempTrustHiPlay();
                    }).collect(Collectors.toList());
            mTrustDevices.addAll(sameHwTrustDevices);
        }
        refreshShowDevices();
    }
}
