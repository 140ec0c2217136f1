/*
 * Stand-in for the smart-home framework's speaker-scan service (component
 * com.huawei.hilink.framework/com.huawei.hilink.framework.controlcenter.data.scandevice.SpeakerScanService,
 * action com.huawei.hilink.framework.action.SCAN_SPEAKER) that
 * com.huawei.controlcenter.continuity.utils.SpeakerScanServiceUtil binds.
 */
package com.huawei.hilink.framework.controlcenter.data.scandevice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import speaker.scan.remote.service.aidl.ISpeakerScanService;

/**
 * Speaker-scan service: accepts scanDevice, stopScan and deleteDevice. Nothing comes back through this
 * interface (the app hears of speakers only from the decision engine, which reports the nearby-devices
 * list), so the calls are only logged.
 */
public class SpeakerScanService extends Service {
    private static final String TAG = "SpeakerScanStandIn";

    private final ISpeakerScanService.Stub mBinder = new ISpeakerScanService.Stub() {
        @Override
        public void scanDevice(boolean isBackScan) {
            Log.i(TAG, "scanDevice background=" + isBackScan);
        }

        @Override
        public void deleteDevice(String deviceId) {
            Log.i(TAG, "deleteDevice");
        }

        @Override
        public void stopScan() {
            Log.i(TAG, "stopScan");
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
