package com.huawei.controlcenter.devicelist.constants;

/**
 * trusted type.
 *
 */
public interface TrustedType {
    /**
     * 1: same account
     */
    int SAME = 0x01;

    /**
     * 2: public deviceID
     */
    int PUBLIC = 0x02;

    /**
     * 4: private deviceID
     */
    int PRIVATE = 0x04;
}
