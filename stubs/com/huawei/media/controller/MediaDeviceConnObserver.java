/*
 * Stand-in for the media framework's device-connection observer.
 */
package com.huawei.media.controller;

/**
 * Hears the media framework's device-connection code (screen recording, call, projection ...).
 */
public interface MediaDeviceConnObserver {
    /**
     * The connection code changed.
     */
    void onDeviceConnChanged(int code);
}
