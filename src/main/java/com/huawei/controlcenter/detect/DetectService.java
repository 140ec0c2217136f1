/*
 * Bound service that lets a client start and stop device detection for a model. startDetect checks
 * account login and that both Wi-Fi and Bluetooth are on, then registers the client callback with
 * DetectTaskManager. Only on success does it queue a task that initializes the plugin, starts a
 * background speaker scan, starts discovery and starts continuity under the key TAG plus model.
 * Started keys are kept in mUsingModels so stopDetect can remove one and onDestroy can stop every
 * one still running.
 */
package com.huawei.controlcenter.detect;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.huawei.controlcenter.base.utils.ContinuityServiceUtil;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.continuity.utils.CollaborationUtil;
import com.huawei.controlcenter.continuity.utils.SpeakerScanServiceUtil;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.SuperDeviceStateUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * DetectService supply for SDK
 *
 */
public class DetectService extends Service {
    private static final String TAG = DetectService.class.getSimpleName();

    private final IDetectService.Stub mRemoteDetectService = new DetectBinder();

    /**
     * Continuity keys currently started. Guarded by its own monitor because start and stop run on
     * pool threads.
     */
    private final Set<String> mUsingModels = new HashSet<>();

    @Override
    public IBinder onBind(Intent intent) {
        HwLog.info(TAG, "onBind start, callingPid: ", Binder.getCallingPid());
        return mRemoteDetectService;
    }

    @Override
    public void onCreate() {
        HwLog.info(TAG, "onCreate");
        CollaborationUtil.addUsingPackage(getClass().getName());
    }

    @Override
    public void onDestroy() {
        HwLog.info(TAG, "onDestroy");
        CollaborationUtil.deleteUsingPackage(getClass().getName(), false);
        synchronized (mUsingModels) {
            // Each leftover key gets its own pool task, so the scan stop and discovery operation 3
            // run once per key. The set is cleared right away, before those tasks run.
            mUsingModels.stream()
                    .forEach(modelName -> ThreadPoolManager.getInstance().executeRunnable(() -> {
                        SpeakerScanServiceUtil.stopScanSpeaker();
                        ContinuityServiceUtil.deviceDiscoverOperation(3);
                        ContinuityServiceUtil.stop(modelName);
                    }));
            mUsingModels.clear();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        HwLog.info(TAG, "onUnbind start, callingUid: ", Binder.getCallingPid());
        CollaborationUtil.deleteUsingPackage(getClass().getName(), false);
        return super.onUnbind(intent);
    }

    private class DetectBinder extends IDetectService.Stub {
        /**
         * Runs on a pool thread; the key is added only after every start call has returned.
         */
        private void startContinuity(String modelName) {
            ContinuityServiceUtil.pluginInit(AppContextUtil.getContext());
            SpeakerScanServiceUtil.doScanDevice(AppContextUtil.getContext(), true);
            ContinuityServiceUtil.deviceDiscoverOperation(1);
            ContinuityServiceUtil.start("CATEGORY_DEFAULT", modelName);
            synchronized (mUsingModels) {
                mUsingModels.add(modelName);
            }
        }

        private void stopContinuity(String modelName) {
            SpeakerScanServiceUtil.stopScanSpeaker();
            ContinuityServiceUtil.deviceDiscoverOperation(3);
            synchronized (mUsingModels) {
                mUsingModels.remove(modelName);
            }
            ContinuityServiceUtil.stop(modelName);
        }

        @Override
        public int startDetect(String model, IDetectCallback callback) {
            HwLog.info(TAG, "startDetect, callingPid:", Binder.getCallingPid());

            if (!SuperDeviceStateUtil.isHwAccountLogin()) {
                return Constants.ACCOUNT_NOT_LOGIN;
            }

            boolean isWifiOpen = SuperDeviceStateUtil.isWifiEnable();
            boolean isBtOpen = SuperDeviceStateUtil.isBtEnable();

            // Both radios on passes all three checks. Wi-Fi off with Bluetooth on gives
            // WIFI_NOT_OPEN, the reverse gives BT_NOT_OPEN, and both off falls to the last branch.
            if (!isWifiOpen && isBtOpen) {
                return Constants.WIFI_NOT_OPEN;
            } else if (isWifiOpen && !isBtOpen) {
                return Constants.BT_NOT_OPEN;
            } else if (!(isWifiOpen)) {
                return Constants.WIFI_BT_NOT_OPEN;
            }

            // Continuity uses TAG plus model, e.g. model "pc" gives "DetectServicepc", while
            // DetectTaskManager is keyed by the bare model.
            String key = TAG + model;
            // Continuity starts asynchronously, and only when DetectTaskManager accepts the
            // request; its code is returned.
            int result = DetectTaskManager.getInstance().startDetect(model, callback);
            if (result == Constants.OK) {
                ThreadPoolManager.getInstance().executeRunnable(() -> startContinuity(key));
            }
            return result;
        }

        @Override
        public int stopDetect(String model) {
            HwLog.info(TAG, "stopDetect, callingPid:", Binder.getCallingPid());

            String key = TAG + model;
            // The stop is queued whatever DetectTaskManager returns, including INVALID_PARAMS for
            // a bad model.
            ThreadPoolManager.getInstance().executeRunnable(() -> stopContinuity(key));
            return DetectTaskManager.getInstance().stopDetect(model);
        }
    }
}
