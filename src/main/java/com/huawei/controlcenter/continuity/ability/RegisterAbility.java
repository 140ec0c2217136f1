/*
 * Immutable record that ties a continuity ability to the device scene it serves and to a predicate
 * that picks the devices it applies to.
 */
package com.huawei.controlcenter.continuity.ability;

import com.huawei.controlcenter.continuity.DeviceScene;
import com.huawei.controlcenter.model.Device;

import java.util.function.Predicate;

/**
 * the object provide ContinuityAbility registered in DeviceType
 *
 */
public class RegisterAbility {
    private final ContinuityAbility mContinuityAbility;
    private final DeviceScene mDeviceScene;
    /**
     * Per-device filter. The value given to the three-argument constructor is stored as given, so
     * null is not replaced.
     */
    private final Predicate<Device> mDevicePredicate;

    /**
     * constructor
     */
    RegisterAbility(DeviceScene scene, ContinuityAbility ability) {
        // Uses a predicate that accepts every device, null included.
        this(scene, ability, (device) -> true);
    }

    /**
     * constructor
     */
    RegisterAbility(DeviceScene scene, ContinuityAbility ability, Predicate<Device> devicePredicate) {
        this.mDeviceScene = scene;
        this.mContinuityAbility = ability;
        this.mDevicePredicate = devicePredicate;
    }

    /**
     * get ContinuityAbility
     */
    public ContinuityAbility getContinuityAbility() {
        return mContinuityAbility;
    }

    /**
     * get device predicate
     */
    public Predicate<Device> getDevicePredicate() {
        return mDevicePredicate;
    }

    /**
     * get device scene
     */
    public DeviceScene getDeviceScene() {
        return mDeviceScene;
    }
}
