package com.huawei.controlcenter.model;

/**
 * ItemType
 *
 */
public enum ItemType {
    /**
     * Default is my device
     */
    MY_DEVICE,

    /**
     * Is shared device
     */
    SHARED_DEVICE,

    /**
     * Temp trusted device
     */
    TEMP_TRUSTED_DEVICE,

    /**
     * Always trusted device
     */
    ALWAYS_TRUSTED_DEVICE,

    /**
     * Other device
     */
    OTHER_DEVICE,

    /**
     * Settings item
     */
    SETTINGS
}
