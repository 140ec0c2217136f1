package com.huawei.controlcenter.devicelist.constants;

/**
 * Device Type
 *
 */
public interface DeviceType {

    /**
     * 083-car
     */
    String CAR = "083";

    /**
     * 011-pad
     */
    String PAD = "011";

    /**
     * 06D-watch
     */
    String WATCH = "06D";

    /**
     * 00C-laptop
     */
    String LAPTOP = "00C";

    /**
     * 00E-phone
     */
    String PHONE = "00E";

    /**
     * 09C-tv
     */
    String TV = "09C";
}
