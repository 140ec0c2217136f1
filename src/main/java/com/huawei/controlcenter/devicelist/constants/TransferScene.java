package com.huawei.controlcenter.devicelist.constants;

/**
 * transfer scene
 *
 */
public interface TransferScene {
    /**
     * 0-single distributed
     */
    int SINGLE_COORDINATION = 0;

    /**
     * 1-single move
     */
    int SINGLE_TRANSFER = 1;

    /**
     * 2-multi distributed
     */
    int MULTI_COORDINATION = 2;
}
