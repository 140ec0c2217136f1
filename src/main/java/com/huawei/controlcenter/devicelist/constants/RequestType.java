package com.huawei.controlcenter.devicelist.constants;

/**
 * request type
 *
 */
public interface RequestType {
    /**
     * service connect action String.
     */
    String SERVICE_CONNECTED = "ServiceConnected";

    /**
     * service disconnect action String.
     */
    String SERVICE_DISCONNECTED = "ServiceDisConnected";

    /**
     * request auth.
     */
    String AUTH = "auth";

    /**
     * request register action String.
     */
    String REGISTER = "Register";

    /**
     * request unregister action String.
     */
    String UNREGISTER = "Unregister";

    /**
     * request update connect state action String.
     */
    String UPDATE_CONNECT_STATE = "UpdateConnectState";

    /**
     * request show device list action String.
     */
    String SHOW_DEVICE_LIST = "ShowDeviceList";

    /**
     * request dismiss device list action String.
     */
    String DISMISS_DEVICE_LIST = "DismissDeviceList";
}
