/*
 * Holds the current set of candidate devices and finds one by device id, BR MAC or hash id. merge
 * replaces stale entries with incoming ones, then notifies every registered DecisionListener with
 * the availability flag.
 */
package com.huawei.controlcenter.continuity;

import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.stream.Collectors;

public final class DecisionDeviceList {
    private static final int INIT_LISTENER_SIZE = 8;
    private static final String TAG = "DecisionDeviceList";
    private final Set<DecisionListener> mDecisionDeviceListeners = new HashSet<>(INIT_LISTENER_SIZE);
    /**
     * Copy-on-write, so lookups stream over a snapshot and are not disturbed by a concurrent
     * merge. Iteration follows insertion order.
     */
    private final CopyOnWriteArraySet<Device> mDevices = new CopyOnWriteArraySet<>();

    private Optional<Device> findDeviceByDeviceId(String deviceId) {
        return this.mDevices.stream().filter(device -> Objects.equals(device.getDeviceId(), deviceId)).findAny();
    }

    private Optional<Device> findDeviceByHashId(String hashId) {
        return this.mDevices.stream().filter(device -> Objects.equals(device.getHashId(), hashId)).findAny();
    }

    /**
     * Returns the last match in iteration order. merge appends new devices at the end, so this is
     * the most recently added device with that MAC.
     */
    private Optional<Device> findDeviceByMac(String mac) {
        List<Device> devices = this.mDevices.stream().filter(
                device -> Objects.equals(device.getBrMac(), mac)).collect(Collectors.toList());
        if (devices == null || devices.size() <= 0) {
            return Optional.empty();
        }
        return Optional.ofNullable(devices.get(devices.size() - 1));
    }

    interface DecisionListener {
        void onUpdated(boolean isAvailable);
    }

    void addListener(DecisionListener listener) {
        this.mDecisionDeviceListeners.add(listener);
    }

    /**
     * A null identifier or an unhandled type gives empty. Device id and hash id lookups return any
     * one match.
     */
    public Optional<Device> findDeviceByIdentifier(DeviceIdentifier identifier) {
        if (identifier == null) {
            return Optional.empty();
        }
        switch (identifier.getType()) {
            case DEVICE_ID:
                return findDeviceByDeviceId(identifier.getIdentifier());
            case MAC:
                return findDeviceByMac(identifier.getIdentifier());
            case HASH_ID:
                return findDeviceByHashId(identifier.getIdentifier());
            default:
                return Optional.empty();
        }
    }

    /**
     * devices must not be null, and null elements in it are dropped. A stored device is removed
     * when an incoming one has the same device type and the same device id or BR MAC. Example:
     * stored {type T, id 1, mac M} with incoming {type T, id 2, mac M} leaves only the incoming
     * device, while incoming {type U, id 1} keeps both. Listeners are notified even when the list
     * is empty.
     */
    void merge(List<Device> devices, boolean isAvailable) {
        List<Device> validDevices = devices.stream().filter(Objects::nonNull).collect(Collectors.toList());
        this.mDevices.removeIf(decisionDevice -> {
            return validDevices.stream().anyMatch(newDevice -> {
                return Objects.equals(decisionDevice.getDeviceType(), newDevice.getDeviceType())
                        &&
                        (Objects.equals(decisionDevice.getDeviceId(), newDevice.getDeviceId())
                                || Objects.equals(decisionDevice.getBrMac(), newDevice.getBrMac()));
            });
        });
        this.mDevices.addAll(validDevices);
        HwLog.info(TAG, "updated decision devices " + this.mDevices);
        this.mDecisionDeviceListeners.forEach(listener -> listener.onUpdated(isAvailable));
    }

    void removeListener(DecisionListener listener) {
        this.mDecisionDeviceListeners.remove(listener);
    }
}
