/*
 * Binder service that lets client apps register a disconnect callback under a string key. Through
 * that registration a client can ask ContinuityManager to disconnect all devices or to list every
 * device's continuity state. Each key is prefixed with the calling uid, so lookups and removals
 * only match registrations made from the same uid. Each map entry ties a key to its callback and
 * to a death recipient that drops the entry and releases the disconnect operation if the client
 * process dies. After changes, setModuleUse records through CollaborationUtil whether the service
 * name is in use.
 */
package com.huawei.controlcenter.continuity.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.controlcenter.continuity.ContinuityManager;
import com.huawei.controlcenter.continuity.IDisconnectContinuityService;
import com.huawei.controlcenter.continuity.IDisconnectDeviceCallback;
import com.huawei.controlcenter.continuity.model.DeviceContinuityState;
import com.huawei.controlcenter.continuity.utils.CollaborationUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DisconnectContinuityService extends IDisconnectContinuityService.Stub {
    private static final String TAG = "DisconnectContinuityService";

    private static final String SERVICE_NAME = "com.huawei.controlcenter:DisconnectContinuityService";

    /**
     * Keyed by the uid-prefixed key. It is a concurrent map because incoming binder calls and
     * binderDied can run at the same time on binder threads.
     */
    private final Map<String, CallbackInfo> mCallBackInfoMap = new ConcurrentHashMap<>();

    /**
     * Holds a registered callback and cleans up its registration when the caller's binder dies.
     */
    private class CallbackInfo implements IBinder.DeathRecipient {
        private final IDisconnectDeviceCallback callback;

        private final String key;

        CallbackInfo(String key, IDisconnectDeviceCallback callback) {
            this.key = key;
            this.callback = callback;
        }

        /**
         * Returns false when there is no callback or binder, or when linkToDeath throws
         * RemoteException because the remote process is already gone, so the caller rejects the
         * registration.
         */
        boolean linkToDeath() {
            if (callback == null) {
                HwLog.error(TAG, "binderDiedProtect callback is null", key);
                return false;
            }
            IBinder binder = callback.asBinder();
            if (binder == null) {
                HwLog.error(TAG, "binderDiedProtect binder is null", key);
                return false;
            }
            try {
                binder.linkToDeath(this, 0);
                return true;
            } catch (RemoteException e) {
                HwLog.warn(TAG, "bindDiedProtect occurs RemoteException", key);
                return false;
            }
        }

        @Override
        public void binderDied() {
            HwLog.warn(TAG, "binderDied", key);
            // The two-argument remove deletes only if the key still maps to this instance. If a
            // later registration replaced it, the newer entry is kept and no release happens.
            if (!mCallBackInfoMap.remove(key, this)) {
                return;
            }
            ContinuityManager.getInstance()
                    .releaseDisconnectOperation(key);
            // Marks the service name unused once the last registration is gone.
            setModuleUse(mCallBackInfoMap.isEmpty());
        }

        void unlinkFromDeath() {
            if (callback == null) {
                return;
            }
            IBinder binder = callback.asBinder();
            if (binder == null) {
                return;
            }
            binder.unlinkToDeath(this, 0);
        }
    }

    // keys are scoped by the calling uid so that different apps cannot share registrations
    private String getCallbackKey(String key) {
        // Example: calling uid 10123 with key "abc" yields "10123:abc".
        return Binder.getCallingUid() + ":" + key;
    }

    private void setModuleUse(boolean isUnUse) {
        // True removes SERVICE_NAME from CollaborationUtil's using-package records; false adds it.
        if (isUnUse) {
            CollaborationUtil.deleteUsingPackage(SERVICE_NAME, false);
            return;
        }
        CollaborationUtil.addUsingPackage(SERVICE_NAME);
    }

    @Override
    public int disconnectAllDevices(String key) {
        HwLog.info(TAG, "disconnectAllDevices");
        if (TextUtils.isEmpty(key)) {
            HwLog.error(TAG, "disconnectAllDevices key is null");
            return 1;
        }
        HwLog.info(TAG, "disconnectAllDevices", key);
        String callbackKey = getCallbackKey(key);
        // The key must already be registered. The stored callback goes to ContinuityManager with
        // the scoped key. An empty key or a missing registration returns 1; otherwise
        // ContinuityManager's result is returned.
        CallbackInfo callbackInfo = mCallBackInfoMap.get(callbackKey);
        if (callbackInfo == null) {
            HwLog.error(TAG, "disconnectAllDevices not register");
            return 1;
        }
        return ContinuityManager.getInstance().disconnectAllDevice(callbackKey,
                callbackInfo.callback);
    }

    @Override
    public List<DeviceContinuityState> getAllDeviceContinuityState(String key) {
        key = getCallbackKey(key);
        // An unregistered key gets an empty list instead of the manager's state.
        if (!mCallBackInfoMap.containsKey(key)) {
            HwLog.error(TAG, "getAllDeviceContinuityState not register");
            return new ArrayList<>();
        }
        return ContinuityManager.getInstance().getAllDeviceContinuityState();
    }

    @Override
    public int registerDisconnectDeviceCallback(String key, IDisconnectDeviceCallback callback) {
        if (TextUtils.isEmpty(key) || callback == null) {
            HwLog.error(TAG, "registerDisconnectDeviceCallback input is null");
            return 1;
        }
        HwLog.info(TAG, "registerDisconnectDeviceCallback", key);
        key = getCallbackKey(key);
        CallbackInfo callbackInfo = new CallbackInfo(key, callback);
        // The death link is set up before the entry is stored, so a client that has already died
        // is never added.
        if (!callbackInfo.linkToDeath()) {
            return 1;
        }
        // put replaces any earlier registration for the same scoped key, and the replaced entry is
        // unlinked so it stops getting death notifications.
        CallbackInfo oldCallbackInfo = mCallBackInfoMap.put(key, callbackInfo);
        if (oldCallbackInfo != null) {
            oldCallbackInfo.unlinkFromDeath();
        }
        // The map was just given this entry, so this normally marks the service name as in use.
        setModuleUse(mCallBackInfoMap.isEmpty());
        return 0;
    }

    @Override
    public void release(String key) {
        HwLog.info(TAG, "release");
        if (TextUtils.isEmpty(key)) {
            HwLog.error(TAG, "disconnectAllDevices key is null");
            return;
        }
        HwLog.info(TAG, "release", key);
        // Releases the disconnect operation for the scoped key but leaves the callback
        // registration in the map.
        ContinuityManager.getInstance()
                .releaseDisconnectOperation(getCallbackKey(key));
    }

    @Override
    public int unregisterDisconnectDeviceCallback(String key) {
        HwLog.info(TAG, "unregisterDisconnectDeviceCallback", key);
        // Package usage is updated even when nothing was removed. It returns 1 for a missing
        // registration and 0 on success.
        CallbackInfo callbackInfo = mCallBackInfoMap.remove(getCallbackKey(key));
        setModuleUse(mCallBackInfoMap.isEmpty());
        if (callbackInfo == null) {
            return 1;
        }
        callbackInfo.unlinkFromDeath();
        return 0;
    }
}
