/*
 * Holds process-wide scan state, scan start time and system status in static fields with static
 * accessors and no locking. Setting SCANNING stamps the start time and setting NO_SCAN resets it
 * to -1, so getCurScanTime gives either the elapsed scan time or -1.
 */
package com.huawei.controlcenter.plugincard.presenter;

import com.huawei.controlcenter.base.model.ScanStatus;
import com.huawei.controlcenter.base.model.SystemStatus;
import com.huawei.controlcenter.util.HwLog;

/**
 * 跨设备互传一些全局公共数据
 *
 */
public final class GlobalDataManager {
    private static final String TAG = GlobalDataManager.class.getSimpleName();

    private static ScanStatus sCurScanState = ScanStatus.NO_SCAN;

    /**
     * -1 means no scan has started, or the last scan ended with NO_SCAN.
     */
    private static long sScanStartTime = -1L;

    private static SystemStatus sCurSystemStatus = SystemStatus.DEFAULT;

    private GlobalDataManager() {
    }

    /**
     * getCurScanState
     *
     * @return ScanStatus
     */
    public static ScanStatus getCurScanState() {
        return sCurScanState;
    }

    public static long getCurScanTime() {
        // Example: a scan started at 1,000 ms and read at 4,500 ms gives 3,500; any state other
        // than NO_SCAN counts from the last SCANNING stamp.
        return ScanStatus.NO_SCAN.equals(sCurScanState) ? -1L :
                System.currentTimeMillis() - sScanStartTime;
    }

    public static SystemStatus getCurSystemStatus() {
        return sCurSystemStatus;
    }

    /**
     * setCurScanState
     *
     * @param scanState ScanStatus
     */
    public static void setCurScanState(ScanStatus scanState) {
        HwLog.info(TAG, "ScanState Change." + "old state:", sCurScanState, " new state:", scanState);

        // param check
        if (scanState == null) {
            HwLog.error(TAG, "Can not set null to sCurScanState.");
            return;
        }

        // params duplication check
        if (scanState.equals(sCurScanState)) {
            return;
        }

        // States other than SCANNING and NO_SCAN leave the start time unchanged.
        if (ScanStatus.SCANNING.equals(scanState)) {
            sScanStartTime = System.currentTimeMillis();
        }
        if (ScanStatus.NO_SCAN.equals(scanState)) {
            sScanStartTime = -1L;
        }
        sCurScanState = scanState;
    }

    public static void setCurSystemStatus(SystemStatus status) {
        // Takes any value, including null, with no check.
        sCurSystemStatus = status;
    }
}
