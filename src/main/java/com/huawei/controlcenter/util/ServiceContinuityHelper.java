package com.huawei.controlcenter.util;

/**
 * Record if MSDP service is pending
 */
public class ServiceContinuityHelper {
    private static final String TAG = ServiceContinuityHelper.class.getSimpleName();

    private static boolean sIsMsdpPending = false;

    private ServiceContinuityHelper() {}

    /**
     * Get if MSDP is pending
     *
     * @return true if is pending
     */
    public static boolean isMsdpPending() {
        return sIsMsdpPending;
    }

    /**
     * setMsdpPending
     *
     * @param isMsdpPending isMsdpPending
     */
    public static void setMsdpPending(boolean isMsdpPending) {
        // Logs and assigns only on an actual change, printing the new value and then the old one,
        // e.g. "setMsdpPending :=> true false".
        if (isMsdpPending != sIsMsdpPending) {
            HwLog.info(TAG, "setMsdpPending ", isMsdpPending, sIsMsdpPending);
            sIsMsdpPending = isMsdpPending;
        }
    }
}
