package com.huawei.controlcenter.devicelist.view;

/**
 * Represents current visible views.
 *
 */
enum DeviceListViewState {
    /**
     * One constant for each panel the device list can be showing.
     */
    OPEN_WIFI_AND_BT, SEARCHING, DEVICE_LIST, LOGIN_ACCOUNT, NOT_FOUND
}
