/*
 * Stand-in for the device-virtualization (audio cast) SDK's capability enum.
 */
package com.huawei.dmsdp.devicevirtualization;

/**
 * A capability of a device that can be made virtual on this phone.
 */
public enum Capability {
    /** The device plays this phone's audio. */
    SPEAKER
}
