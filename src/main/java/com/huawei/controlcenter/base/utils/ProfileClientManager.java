/*
 * Holds one lazily created ProfileClient for the app and wraps its connect, disconnect and
 * device-deletion calls. init, destroy and deleteDevice are synchronized on the single instance,
 * so they never overlap. init must run before deleteDevice, which returns false while no client
 * exists. destroy keeps the client object, so a later init reuses it. A callback handed over at
 * connect time updates an atomic connection flag, which destroy also clears.
 */
package com.huawei.controlcenter.base.utils;

import android.text.TextUtils;

import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StringUtils;
import com.huawei.profile.client.connect.ServiceConnectCallback;
import com.huawei.profile.client.profile.ProfileClient;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * profile client manager
 *
 */
public class ProfileClientManager {
    private static final String TAG = ProfileClientManager.class.getSimpleName();

    private ProfileClient mProfileClient;

    /**
     * Written by the callback's two methods and reset by destroy.
     */
    private final AtomicBoolean isConnected = new AtomicBoolean(false);

    /**
     * a() marks the connection as lost and b() marks it as established.
     */
    private final ServiceConnectCallback mConnectCallback = new ServiceConnectCallback() {
        @Override
        public void a() {
            HwLog.info(TAG, "Profile client disconnected");
            isConnected.set(false);
        }

        @Override
        public void b() {
            HwLog.info(TAG, "Profile client connected");
            isConnected.set(true);
        }
    };

    private ProfileClientManager() {
    }

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static ProfileClientManager getInstance() {
        return ProfileClientManager.SingletonHolder.INSTANCE;
    }

    /**
     * Creates the profile client if needed and connects it to the profile service.
     */
    public synchronized void init() {
        HwLog.info(TAG, "init start");
        boolean isSuccess;
        // The client is built once with the app context and survives destroy.
        if (mProfileClient == null) {
            mProfileClient = new ProfileClient(AppContextUtil.getHiPlayContext());
        }
        // e() is called with the callback only when o() returns false; otherwise the method just
        // logs a warning.
        if (!mProfileClient.o()) {
            isSuccess = mProfileClient.e(mConnectCallback);
            HwLog.info(TAG, "init, profile client connect service result:", isSuccess);
        } else {
            HwLog.warn(TAG, "init, profile client connected before");
        }
    }

    /**
     * Disconnects the profile client from the profile service.
     */
    public synchronized void destroy() {
        HwLog.info(TAG, "destroy start");
        if (mProfileClient == null) {
            HwLog.error(TAG, "destroy, mProfileClient is null");
            return;
        }
        if (mProfileClient.o()) {
            boolean isSuccess = mProfileClient.h();
            HwLog.info(TAG, "destroy, profile client disconnect result:", isSuccess);
        } else {
            HwLog.info(TAG, "destroy, profile client disconnected before");
        }
        // Cleared whichever branch ran, so the flag reads false after destroy.
        isConnected.set(false);
    }

    /**
     * Deletes the device with the given id from the profile service, reconnecting first if needed.
     *
     * @param deviceId device id
     * @param isForceDeleteDevice whether to use the forced deletion
     * @return delete result
     */
    public synchronized boolean deleteDevice(String deviceId, boolean isForceDeleteDevice) {
        // Fails fast when init has not yet created the client, or when the id is null or empty.
        if (mProfileClient == null || TextUtils.isEmpty(deviceId)) {
            HwLog.error(TAG, "deleteDevice params is null");
            return false;
        }
        boolean isConnect = mProfileClient.o();
        // When o() is false, d() is tried once. Its result is only logged, and the deletion below
        // runs either way.
        if (!isConnect) {
            isConnect = mProfileClient.d();
            HwLog.info(TAG, "deleteDevice, connect again, isConnected:", isConnect);
        }
        // The force flag chooses g() over f(), and their boolean result is returned as is.
        boolean result = isForceDeleteDevice ? mProfileClient.g(deviceId) : mProfileClient.f(deviceId);
        // Only a masked form of the device id reaches the log.
        HwLog.info(TAG, "deleteDevice, deviceId: ", StringUtils.mask(deviceId), ", result: ", result);
        return result;
    }

    /**
     * The holder idiom relies on the JVM's lazy, thread-safe class initialization, so the instance
     * is created on the first getInstance() call.
     */
    private static class SingletonHolder {
        static final ProfileClientManager INSTANCE = new ProfileClientManager();
    }
}
