package com.huawei.controlcenter.devicelist.constants;

/**
 * devicelist conflict code
 *
 */
public interface ConflictCode {
    /**
     * 0-can seize
     */
    int CAN_SEIZE = 0;

    /**
     * 1-cannot seize
     */
    int CANNOT_SEIZE = 1;

    /**
     * 2-ignore
     */
    int IGNORE = 2;
}
