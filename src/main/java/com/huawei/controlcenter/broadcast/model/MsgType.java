package com.huawei.controlcenter.broadcast.model;

/**
 * Kinds of NotifiedMsg; tells a BroadcastCallback which event the message describes.
 */
public enum MsgType {
    /**
     *Keyguard type.
     */
    KEYGUARD,

    /**
     *Wifi type.
     */
    WIFI,

    /**
     *Bluetooth type.
     */
    BLUETOOTH,


    /**
     * HOME KEY.
     */
    HOME_KEY,

    /**
     *Device Profile data changed.
     */
    DP_DATA_CHANGED,

    /**
     * Control panel show/hide.
     */
    CONTROL_PANEL,

    /**
     * Notification Panel show/hide.
     */
    NOTIFICATION_PANEL,

}
