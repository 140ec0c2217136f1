package com.huawei.controlcenter.continuity;

import com.huawei.controlcenter.model.Device;

import java.util.function.Predicate;

/**
 * Conditions on the screen state of a device, used to pick the ability that serves a scene.
 */
public final class ScreenStatusPredicate {
    /**
     * Holds when the device screen is off.
     */
    public static final Predicate<Device> REQUIRE_SCREEN_OFF = device -> !device.isScreenOn();

    /**
     * Holds when the device screen is on.
     */
    public static final Predicate<Device> REQUIRE_SCREEN_ON = Device::isScreenOn;

    private ScreenStatusPredicate() {
    }
}
