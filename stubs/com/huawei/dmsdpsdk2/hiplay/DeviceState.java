/*
 * Stand-in for the audio-cast SDK's device-state event (the app only receives it and ignores it).
 */
package com.huawei.dmsdpsdk2.hiplay;

/**
 * A state change of a cast device, as handed to HiPlayListener.onDeviceStateChange.
 */
public class DeviceState {
}
