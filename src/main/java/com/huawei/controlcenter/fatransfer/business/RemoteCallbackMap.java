/*
 * Keeps SDK callbacks grouped by package name, plus per-activity records keyed by a token string:
 * the decimal hash code of the activity's binder token. register creates both entries and links
 * the callback binder for death notification. unregister, binderDied and eviction of the oldest
 * callback once a package holds five all remove them again. Each of these paths also pushes IDLE
 * through FaDeviceStateManager.updateStatus for every device id recorded with addDeviceId. Lookups
 * by token read mActivities. Every change to either map happens while holding the mCallbacks lock.
 */
package com.huawei.controlcenter.fatransfer.business;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.ArrayMap;

import com.huawei.controlcenter.featureability.sdk.model.DeviceConnectState;
import com.huawei.controlcenter.featureability.sdk.model.ExtraParams;
import com.huawei.controlcenter.featureability.sdk.util.ParamVerifyUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;

/**
 * 按包名和活动令牌管理远程回调
 *
 */
public class RemoteCallbackMap<E extends IInterface> {
    private static final String TAG = "RemoteCallbackMap";

    /**
     * Most callbacks kept per package; registering one more evicts the oldest.
     */
    private static final int MAX_ACTIVITY_NUM = 5;

    /**
     * Callbacks per package in registration order, so index 0 is the oldest and is evicted first.
     */
    private final ArrayMap<String, List<CallbackInfo>> mCallbacks = new ArrayMap<>();

    /**
     * activity
     */
    private final ArrayMap<String, ActivityRegInfo> mActivities = new ArrayMap<>();

    /**
     * Converts the token back to an int, using 0 if it is not numeric, and sends IDLE for each
     * device of the activity, which reports a stop and unregisters its state callback. A null
     * record does nothing.
     */
    private void clearDeviceState(String token, ActivityRegInfo activityRegInfo) {
        if (activityRegInfo == null) {
            return;
        }
        int tokenInt = 0;
        try {
            tokenInt = Integer.parseInt(token);
        } catch (NumberFormatException error) {
            HwLog.error(TAG, "token NumberFormatException:", token);
        }
        for (String deviceId : activityRegInfo.deviceIds) {
            FaDeviceStateManager.getInstance().updateStatus(activityRegInfo.packageName, tokenInt, deviceId,
                DeviceConnectState.IDLE);
        }
    }

    /**
     * Instantiates a new Remote callback map.
     */
    public RemoteCallbackMap() {
    }

    /**
     * A NoSuchElementException from a binder that was not linked is logged and ignored.
     */
    private void unlinkToDeath(CallbackInfo callbackInfo) {
        try {
            if (callbackInfo != null && callbackInfo.callback != null) {
                callbackInfo.callback.asBinder().unlinkToDeath(callbackInfo, 0);
            }
        } catch (NoSuchElementException exception) {
            HwLog.warn(TAG, "unregister, unlinkToDeath exception, ", exception.getMessage());
        }
    }

    /**
     * add deviceId
     *
     * @param token     activity token
     * @param deviceId deviceId
     */
    public void addDeviceId(int token, String deviceId) {
        // Device ids are kept in a set, so adding one twice has no effect; an unknown token is
        // only logged.
        synchronized (mCallbacks) {
            ActivityRegInfo activityRegInfo = mActivities.get(String.valueOf(token));
            if (activityRegInfo == null) {
                HwLog.warn(TAG, "addDeviceId, ActivityRegInfo not found:", ParamVerifyUtil.mask(String.valueOf(token)));
                return;
            }
            activityRegInfo.deviceIds.add(deviceId);
        }
    }

    /**
     * del deviceId
     *
     * @param token     activity token
     * @param deviceId deviceId
     */
    public void delDeviceId(int token, String deviceId) {
        synchronized (mCallbacks) {
            ActivityRegInfo activityRegInfo = mActivities.get(String.valueOf(token));
            if (activityRegInfo == null) {
                HwLog.warn(TAG, "delDeviceId, ActivityRegInfo not found:", ParamVerifyUtil.mask(String.valueOf(token)));
                return;
            }
            activityRegInfo.deviceIds.remove(deviceId);
        }
    }

    /**
     * Gets activity token.
     *
     * @param token the token
     * @return the activity token
     */
    public Optional<IBinder> getActivityToken(int token) {
        // Read without the lock; empty when the token is unknown.
        ActivityRegInfo activityRegInfo = mActivities.get(String.valueOf(token));
        if (activityRegInfo == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(activityRegInfo.activityToken);
    }

    public String getPackageName(int token) {
        ActivityRegInfo activityRegInfo = mActivities.get(String.valueOf(token));
        if (activityRegInfo == null) {
            HwLog.warn(TAG, "ActivityRegInfo not found:", ParamVerifyUtil.mask(String.valueOf(token)));
            // An unknown token yields an empty package name rather than null.
            return "";
        }
        return activityRegInfo.packageName;
    }

    /**
     * get E
     *
     * @param token the token
     * @return E e
     */
    @SuppressWarnings("unchecked")
    public Optional<E> getRegisteredCallback(int token) {
        // Finds the package through the activity record, then scans that package's list for the
        // entry with the same token; empty if either step finds nothing.
        String tokenStr = String.valueOf(token);
        ActivityRegInfo activityRegInfo = mActivities.get(tokenStr);
        if (activityRegInfo == null) {
            return Optional.empty();
        }

        synchronized (mCallbacks) {
            List<CallbackInfo> activityInfos = mCallbacks.get(activityRegInfo.packageName);
            if (activityInfos == null) {
                return Optional.empty();
            }
            for (CallbackInfo callbackInfo : activityInfos) {
                if (callbackInfo == null || callbackInfo.token == null) {
                    continue;
                }
                if (callbackInfo.token.equals(tokenStr)) {
                    return Optional.ofNullable((E) callbackInfo.callback);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * get transfer scene
     *
     * @param token the token
     * @return transfer scene
     */
    public int getTransferScene(int token) {
        ActivityRegInfo activityRegInfo = mActivities.get(String.valueOf(token));
        if (activityRegInfo == null) {
            HwLog.warn(TAG, "getTransferScene, ActivityRegInfo not found:",
                ParamVerifyUtil.mask(String.valueOf(token)));
            // An unknown token reads as scene 0.
            return 0;
        }
        return activityRegInfo.transferScene;
    }

    /**
     * is registered or not
     *
     * @param token token
     * @return boolean
     */
    public boolean isRegistered(int token) {
        // True only when the activity record exists and its package still has a callback list.
        ActivityRegInfo activityRegInfo = mActivities.get(String.valueOf(token));
        if (activityRegInfo == null) {
            return false;
        }
        synchronized (mCallbacks) {
            return mCallbacks.containsKey(activityRegInfo.packageName);
        }
    }

    /**
     * cf sdk register
     *
     * @param packageName   packageName
     * @param activityToken activityToken
     * @param extraParams   extraParams
     * @param callback      E
     * @return token
     */
    public int register(String packageName, IBinder activityToken, ExtraParams extraParams, E callback) {
        if (activityToken == null || callback == null) {
            HwLog.warn(TAG, "activityToken or callback is null");
            // Fixed error code for missing arguments, distinct from the -1 returned when linking
            // fails.
            return -1001;
        }
        // The same activity binder always yields the same token, so registering it again returns
        // that token and leaves the existing callback in place.
        int token = activityToken.hashCode();
        String tokenStr = String.valueOf(token);
        if (mActivities.containsKey(tokenStr)) {
            return token;
        }
        synchronized (mCallbacks) {
            List<CallbackInfo> callbackInfos = mCallbacks.get(packageName);
            if (callbackInfos == null) {
                callbackInfos = new ArrayList<>();
                mCallbacks.put(packageName, callbackInfos);
            } else if (callbackInfos.size() >= MAX_ACTIVITY_NUM) {
                // The evicted callback is unlinked and its activity's devices are reset to IDLE.
                CallbackInfo callbackInfo = callbackInfos.remove(0);
                if (callbackInfo != null) {
                    unlinkToDeath(callbackInfo);
                    ActivityRegInfo activityRegInfo = mActivities.remove(callbackInfo.token);
                    clearDeviceState(callbackInfo.token, activityRegInfo);
                }
            }
            // Appended at the end so the oldest entry stays at index 0 for eviction.
            CallbackInfo callbackInfo = new CallbackInfo(tokenStr, packageName, callback);
            callbackInfos.add(callbackInfo);
            mCallbacks.put(packageName, callbackInfos);
            ActivityRegInfo activityRegInfo = new ActivityRegInfo(packageName, activityToken);
            boolean result = true;
            try {
                // If linking fails, the callback is dropped again, the activity is not recorded
                // and -1 is returned.
                callback.asBinder().linkToDeath(callbackInfo, 0);
                // The activity is recorded only after a successful link, so a failed register
                // leaves no record behind.
                mActivities.put(tokenStr, activityRegInfo);
            } catch (RemoteException exception) {
                result = false;
                callbackInfos.remove(callbackInfo);
                if (callbackInfos.isEmpty()) {
                    mCallbacks.remove(packageName);
                }
                HwLog.warn(TAG, "linkToDeath exception:", exception.getMessage());
            }
            HwLog.info(TAG, "after register, mCallbacks size: ", mCallbacks.size());
            return result ? token : -1;
        }
    }

    /**
     * Clears both maps without unlinking death recipients or resetting device states.
     */
    public void release() {
        synchronized (mCallbacks) {
            mActivities.clear();
            mCallbacks.clear();
        }
    }

    /**
     * set transfer scene
     *
     * @param token the token
     * @param transferScene transfer scene
     */
    public void setTransferScene(int token, int transferScene) {
        // An unknown token is only logged; the scene is not stored.
        ActivityRegInfo activityRegInfo = mActivities.get(String.valueOf(token));
        if (activityRegInfo == null) {
            HwLog.warn(TAG, "setTransferScene, ActivityRegInfo not found:",
                ParamVerifyUtil.mask(String.valueOf(token)));
        } else {
            activityRegInfo.transferScene = transferScene;
        }
    }

    /**
     * 解除cf sdk注册
     *
     * @param token token
     * @return 是否成功
     */
    public boolean unregister(int token) {
        // The activity record is removed and its devices reset before the callback lookup, so
        // these steps still happen when the method later returns false.
        String tokenStr = String.valueOf(token);
        synchronized (mCallbacks) {
            ActivityRegInfo activityRegInfo = mActivities.remove(tokenStr);
            if (activityRegInfo == null) {
                HwLog.warn(TAG, "unregister, ActivityRegInfo not found : ", ParamVerifyUtil.mask(tokenStr));
                return false;
            }
            clearDeviceState(String.valueOf(token), activityRegInfo);

            List<CallbackInfo> usingCallbackList = mCallbacks.get(activityRegInfo.packageName);
            if (usingCallbackList == null) {
                HwLog.warn(TAG, "unregister, Callback not found by pkgName: ", ParamVerifyUtil.mask(tokenStr));
                return false;
            }
            final Iterator<CallbackInfo> iterator = usingCallbackList.iterator();
            while (iterator.hasNext()) {
                final CallbackInfo callbackInfo = iterator.next();
                // Only the first callback with this token is removed; an empty package list is
                // dropped so isRegistered turns false for that package.
                if (callbackInfo != null && callbackInfo.token != null && callbackInfo.token.equals(tokenStr)) {
                    unlinkToDeath(callbackInfo);
                    iterator.remove();
                    if (mCallbacks.get(activityRegInfo.packageName).isEmpty()) {
                        mCallbacks.remove(activityRegInfo.packageName);
                    }
                    return true;
                }
            }
        }
        HwLog.warn(TAG, "unregister, Callback not found by token: ", ParamVerifyUtil.mask(tokenStr));
        return false;
    }

    /**
     * Death recipient per callback; it holds the token and package name so it can find and remove
     * its own entries.
     */
    private final class CallbackInfo implements IBinder.DeathRecipient {
        private final IInterface callback;

        private final String packageName;

        private final String token;

        CallbackInfo(String token, String packageName, E callback) {
            this.callback = callback;
            this.packageName = packageName;
            this.token = token;
        }

        /**
         * Does the same cleanup as unregister under the same lock: unlink, remove the activity
         * record, reset its devices to IDLE, then drop this token's callback and any list left
         * empty.
         */
        @Override
        public void binderDied() {
            synchronized (mCallbacks) {
                HwLog.info(TAG, "binderDied, pkgName:", ParamVerifyUtil.mask(packageName), ", token:", token);
                unlinkToDeath(this);
                ActivityRegInfo activityRegInfo = mActivities.remove(token);

                clearDeviceState(token, activityRegInfo);

                List<CallbackInfo> callbackInfos = mCallbacks.get(packageName);
                if (callbackInfos == null || callbackInfos.isEmpty()) {
                    return;
                }
                Iterator<CallbackInfo> iterator = callbackInfos.iterator();
                while (iterator.hasNext()) {
                    CallbackInfo callbackInfo = iterator.next();
                    if (callbackInfo != null) {
                        String onlyToken = callbackInfo.token;
                        if (onlyToken != null && onlyToken.equals(token)) {
                            iterator.remove();
                            break;
                        }
                    }
                }
                List<CallbackInfo> callbackInfoList = mCallbacks.get(packageName);
                if (callbackInfoList != null && callbackInfoList.isEmpty()) {
                    mCallbacks.remove(packageName);
                }
            }
        }
    }

    /**
     * Per-activity registration state, keyed in mActivities by token string.
     */
    private final class ActivityRegInfo {
        /**
         * 流转场景，1 为 fa流转
         */
        private int transferScene;

        /**
         * 该活动涉及的所有设备id
         */
        private final Set<String> deviceIds = new HashSet<>(1);

        /**
         * 包名
         */
        private final String packageName;

        /**
         * Binder token of the activity, handed out by getActivityToken.
         */
        private final IBinder activityToken;

        /**
         * transferScene starts at 0 until setTransferScene changes it.
         */
        private ActivityRegInfo(String packageName, IBinder activityToken) {
            this.packageName = packageName;
            this.activityToken = activityToken;
        }
    }
}
