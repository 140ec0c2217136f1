package com.huawei.controlcenter.devicelist.constants;

/**
 * Network type
 *
 */
public interface NetworkType {

    /**
     * -1
     */
    int IGNORE = -1;

    /**
     * 262143-only bt
     */
    int ONLY_BT = 262143;

    /**
     * 4-WIFI
     */
    int WIFI = 0x04;

    /**
     * 3-bt.
     */
    int BT = 0x03;

    /**
     * -65532-only wifi
     */
    int ONLY_WIFI = -65532;

    /**
     * 7
     */
    int BT_AND_WIFI = 0x07;

    /**
     * 196612
     */
    int BT_OR_WIFI = 0x30004;
}
