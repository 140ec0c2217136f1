/*
 * Wraps one ProfileClient behind a lazily created singleton, so every public query first checks
 * that the client exists and returns an empty list, false or Optional.empty when it does not. init
 * creates the client and branches on o(): when it is false, init passes mConnectCallback to e;
 * otherwise it may refresh the device cache at once. init also subscribes to data-change
 * broadcasts, and destroy removes that subscription. The connect callback's b and each valid
 * broadcast hand work to a ThreadPoolManager thread, which refreshes mCachedDevices or relays the
 * event to every callback in mCallbacks.
 */
package com.huawei.controlcenter.proxy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.emcom.EmcomManagerEx;
import com.huawei.controlcenter.broadcast.DpDataChangedBroadcastManager;
import com.huawei.controlcenter.broadcast.callback.BroadcastCallback;
import com.huawei.controlcenter.broadcast.model.NotifiedMsg;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.model.DeviceItem;
import com.huawei.controlcenter.model.ItemType;
import com.huawei.controlcenter.model.ServiceType;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.CollectionUtil;
import com.huawei.controlcenter.util.HashIdUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.MessageDigestUtil;
import com.huawei.controlcenter.util.StringUtils;
import com.huawei.profile.client.connect.ServiceConnectCallback;
import com.huawei.profile.client.profile.ProfileClient;
import com.huawei.profile.profile.DeviceProfile;
import com.huawei.profile.profile.DeviceProfileEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ProfileClientProxy {
    public static final int PROFILE_ADD_DEVICE = 1;
    public static final int PROFILE_DELETE_DEVICE = 2;
    public static final int PROFILE_UPDATE_DEVICE = 4;

    private static final String TAG = "ST:ProfileClientProxy";
    /**
     * Extra keys read from the broadcast intent in ProfileDataBroadcastCallback.notify: this one
     * holds the long operation type and the next holds the device id.
     */
    private static final String KEY_OP_TYPE = "opType";
    private static final String KEY_DEV_ID = "devId";
    /**
     * Keys looked up in the map returned by DeviceProfile.d() when convertModel builds a
     * DeviceItem.
     */
    private static final String DEVICE_NAME = "deviceName";
    private static final String SN = "sn";
    private static final String WISE_DEVICE_ID = "wiseDeviceId";
    private static final String MAC = "mac";

    /**
     * Created on the first init and kept after that; destroy does not null it, so a later init
     * reuses the same instance.
     */
    private ProfileClient mProfileClient;
    private boolean isFirstTimeSync = true;

    /**
     * One callback object is kept for the proxy's lifetime, so every call to e receives the same
     * instance.
     */
    private final ServiceConnectCallback mConnectCallback = new ProfileServiceConnectCallback();

    // 缓存的设备集合
    // 存储形式: 手表(设备类型"082")--key为MAC地址, value为设备;
    // 存储形式: 其他--key为大写的设备ID, value为设备;
    private final Map<String, DeviceItem> mCachedDevices = new ConcurrentHashMap<>();

    /**
     * A concurrent map because register and unregister are not synchronized, while dispatch
     * iterates the values on pool threads.
     */
    private final Map<String, ProfileClientProxyCallback> mCallbacks = new ConcurrentHashMap<>();
    private final BroadcastCallback mProfileDataChangedCallback = new ProfileDataBroadcastCallback();
    /**
     * Set by the connect callback's b, and cleared by its a and by destroy.
     */
    private final AtomicBoolean isConnected = new AtomicBoolean(false);

    /**
     * Private so that the holder's INSTANCE is the only object.
     */
    private ProfileClientProxy() {
        // empty
    }

    /**
     * 按信任域获取设备,由isSync确定是否同步云端与本地状态
     *
     * @param isSync  是否同步云端与本地设备状态
     * @param domains 设备所属的信任域
     * @return 设备的集合
     */
    public synchronized List<DeviceProfile> getDevices(boolean isSync, List<String> domains) {
        if (mProfileClient == null) {
            HwLog.error(TAG, "getDevices mProfileClient is null");
            return Collections.emptyList();
        }

        HwLog.info(TAG, "getDevices started, isSync:", isSync);
        // The result of j is returned as is; this method is also reached from cacheCloudDevices,
        // so a refresh holds the proxy's lock while j runs.
        return mProfileClient.j(isSync, domains);
    }

    /**
     * 从本地获取指定类型的设备
     *
     * @param devTypes 设备类型列表
     * @return 按devTypes指定的类型返回所有该类型的设备
     */
    public synchronized List<DeviceProfile> getDevicesByTypeLocal(List<String> devTypes) {
        if (mProfileClient == null) {
            HwLog.error(TAG, "getDevicesByTypeLocal, mProfileClient is null");
            return Collections.emptyList();
        }

        List<DeviceProfile> deviceProfileList = new ArrayList<>();
        // Checked after the client check, so a missing client and an empty type list both return
        // an empty immutable list.
        if (devTypes == null || devTypes.isEmpty()) {
            HwLog.error(TAG, "getDevicesByTypeLocal, devTypes is null");
            return Collections.emptyList();
        }

        // Results are appended in the order of devTypes; a type listed twice adds its devices
        // twice.
        for (String devType : devTypes) {
            deviceProfileList.addAll(getDeviceProfileByType(devType));
        }
        return deviceProfileList;
    }

    /**
     * 根据给定的serviceIds和characteristicIds获取主设备
     *
     * @param serviceIds        服务列表
     * @param characteristicIds 特征列表
     * @return 主设备, 获取不到时为空
     */
    public synchronized Optional<DeviceProfileEx> getHostDevice(List<String> serviceIds,
                                                                List<String> characteristicIds) {
        // Both lists must be non-empty, and this is checked before the client, so bad input is
        // reported even when the client is missing.
        if (CollectionUtil.isEmpty(serviceIds) || CollectionUtil.isEmpty(characteristicIds)) {
            HwLog.error(TAG, "getHostDevice serviceIds or characteristicIds is null");
            return Optional.empty();
        }

        if (mProfileClient == null) {
            HwLog.error(TAG, "getHostDevice mProfileClient is null");
            return Optional.empty();
        }

        // A null from m becomes Optional.empty instead of being passed to the caller.
        return Optional.ofNullable(mProfileClient.m(serviceIds, characteristicIds));
    }

    /**
     * 获取对端设备, 只筛选DistributeModemService服务的shareStatus特征
     *
     * @param deviceId             设备ID
     * @param isDefaultTrustDomain 是否在默认信任域中查询, 否则在p2p信任域中查询
     * @return DeviceProfileEx 设备的列表
     */
    public synchronized List<DeviceProfileEx> getPeerDevice(String deviceId, boolean isDefaultTrustDomain) {
        if (deviceId == null) {
            HwLog.error(TAG, "getPeerDevice deiceId is null");
            return Collections.emptyList();
        }

        if (mProfileClient == null) {
            HwLog.error(TAG, "getPeerDevice mProfileClient is null");
            return Collections.emptyList();
        }

        // The filter bundle always carries single-element lists; they are ArrayLists because
        // Bundle.putStringArrayList only accepts that type.
        Bundle bundle = new Bundle();
        ArrayList<String> filterServiceIds = new ArrayList<>();
        filterServiceIds.add("DistributeModemService");
        ArrayList<String> filterCharacteristicIds = new ArrayList<>();
        filterCharacteristicIds.add("shareStatus");
        bundle.putStringArrayList("filterServiceIds", filterServiceIds);
        bundle.putStringArrayList("filterCharacteristicIds", filterCharacteristicIds);
        List<String> deviceIds = new ArrayList<>();
        deviceIds.add(deviceId);
        // Queries exactly one device id with false as the second argument and a single trust
        // domain: "default_trust_domain" when the flag is true, "p2p_trust_domain" otherwise.
        List<DeviceProfileEx> deviceProfileExs = mProfileClient
                .k(deviceIds, false,
                        isDefaultTrustDomain ? Arrays.asList("default_trust_domain") : Arrays.asList("p2p_trust_domain"),
                        bundle);
        HwLog.info(TAG, "getOtherDevice,deviceProfileEx = " + deviceProfileExs);
        return deviceProfileExs;
    }

    /**
     * 删除设备
     *
     * @param deviceId         设备ID
     * @param isInlandCustomer 是否境内
     * @return 删除设备结果
     */
    public synchronized boolean deleteDevice(String deviceId, boolean isInlandCustomer) {
        // An empty id or a missing client returns false without calling the client.
        if (mProfileClient == null || TextUtils.isEmpty(deviceId)) {
            HwLog.error(TAG, "deleteDevice params is null");
            return false;
        }

        // Deletion continues whatever o() returns; when it is false, the value of d() is only
        // written to the log.
        if (!mProfileClient.o()) {
            HwLog.info(TAG, "deleteDevice, connect again, isConnected:", mProfileClient.d());
        }

        final boolean isSuccess;
        // The inland flag alone picks the call: true goes to g, false goes to f, and that call's
        // boolean is returned.
        if (isInlandCustomer) {
            isSuccess = mProfileClient.g(deviceId);
        } else {
            isSuccess = mProfileClient.f(deviceId);
        }
        HwLog.info(TAG, "deleteDevice, deviceId: ", StringUtils.mask(deviceId), ", result: ", isSuccess);

        return isSuccess;
    }


    /**
     * 初始化方法,需要在使用前调用
     */
    public synchronized void init() {
        // Uses the HiPlay application context and asks for an immediate cache refresh if the first
        // branch in the overload is skipped.
        init(true, AppContextUtil.getHiPlayContext());
    }

    /**
     * 初始化方法
     *
     * @param isSync  已连接时是否立即缓存数据
     * @param context 上下文
     */
    public synchronized void init(boolean isSync, Context context) {
        HwLog.info(TAG, "init start");
        // The context is used only when the client is first built; later calls with another
        // context keep the existing client.
        if (mProfileClient == null) {
            mProfileClient = new ProfileClient(context);
        }

        // In this branch no cache refresh happens here; it is left to dispatchServiceConnected,
        // which runs after the callback's b.
        if (!mProfileClient.o()) {
            HwLog.info(TAG, "init, profile client connect service result:", mProfileClient.e(mConnectCallback));
        } else {
            // With isSync false, an existing cache is kept as it is.
            if (isSync) {
                cacheCloudDevices();
                HwLog.warn(TAG, "init, profile client connected before");
            }
        }

        // Registered under TAG, which is the same key destroy uses to remove it.
        DpDataChangedBroadcastManager.getInstance().addCallback(TAG, mProfileDataChangedCallback);
    }

    /**
     * 反初始化方法
     */
    public synchronized void destroy() {
        HwLog.info(TAG, "destroy start");
        if (mProfileClient == null) {
            HwLog.error(TAG, "destroy, mProfileClient is null");
            return;
        }

        // h is called only when o() is true; otherwise destroy just logs.
        if (mProfileClient.o()) {
            HwLog.info(TAG, "destroy, profile client disconnect result:", mProfileClient.h());
        } else {
            HwLog.info(TAG, "destroy, profile client disconnected before");
        }

        // Cleared on both branches, so after destroy the flag stays false until b runs again.
        isConnected.set(false);
        DpDataChangedBroadcastManager.getInstance().removeCallback(TAG);
    }

    /**
     * Rejects an empty key, a null callback or a key already present, so the first callback
     * registered under a key stays until it is unregistered.
     */
    public boolean register(String key, ProfileClientProxyCallback callback) {
        if (TextUtils.isEmpty(key) || callback == null) {
            HwLog.error(TAG, "register, input param invalid, key:", key, ", callback:", callback);
            return false;
        }

        if (mCallbacks.containsKey(key)) {
            HwLog.error(TAG, "register before, key:", key);
            return false;
        }

        HwLog.info(TAG, "register, key: ", key, ", callback: ", callback);
        mCallbacks.put(key, callback);
        return true;
    }

    /**
     * Returns false for an empty key or a key that is not present; otherwise removes the key and
     * returns true.
     */
    public boolean unregister(String key) {
        if (TextUtils.isEmpty(key)) {
            HwLog.error(TAG, "unregister, key is empty");
            return false;
        }

        if (!mCallbacks.containsKey(key)) {
            HwLog.error(TAG, "unregister failed, registered before, key:", key);
            return false;
        }

        HwLog.warn(TAG, "unregister, key: ", key);
        mCallbacks.remove(key);
        return true;
    }

    private List<DeviceProfile> getDeviceProfileByType(String devType) {
        if (mProfileClient == null) {
            HwLog.error(TAG, "getDeviceProfileByType mProfileClient is null");
            return Collections.emptyList();
        }

        List<DeviceProfile> deviceProfileList = mProfileClient.l(devType);
        // A null from l becomes an empty list, so getDevicesByTypeLocal can call addAll without a
        // null check.
        if (deviceProfileList == null) {
            HwLog.info(TAG, "getDeviceByType, deviceType:", devType, ", result is null");
            return Collections.emptyList();
        }

        HwLog.info(TAG, "getDeviceByType, deviceType:", devType, ", result size:", deviceProfileList.size());
        return deviceProfileList;
    }

    /**
     * 同步获取cloud_local_domain域的设备并替换缓存, 手表以MAC为键, 其他设备以大写的设备ID为键
     */
    private void cacheCloudDevices() {
        HwLog.info(TAG, "cacheCloudDevices start");
        // Always reads with sync enabled and only from the "cloud_local_domain" domain.
        List<DeviceProfile> devices = getDevices(true, Arrays.asList("cloud_local_domain"));
        // An empty or null result returns early and leaves the previous cache entries in place.
        if (devices == null || devices.isEmpty()) {
            HwLog.error(TAG, "cacheCloudDevices, getDevices return empty.");
            return;
        }

        // The new entries are built in a separate map, and the live cache is replaced only after
        // the whole list has been converted.
        Map<String, DeviceItem> tempCachedDevices = new HashMap<>(devices.size());
        DeviceItem deviceItem;
        for (DeviceProfile deviceProfile : devices) {
            Map<String, Object> profile = deviceProfile.d();
            // Profiles whose c() or d() is null are skipped, so convertModel always gets a
            // non-null property map here.
            if (deviceProfile.c() == null || profile == null) {
                HwLog.error(TAG, "getId or getProfile is null, deviceId: ", StringUtils.mask(deviceProfile.c()),
                        " , deviceType:", deviceProfile.e());
                continue;
            }

            deviceItem = convertModel(deviceProfile);
            // Type "082" is keyed by MAC, and convertModel sets an absent MAC to "", so two such
            // devices without a MAC share the key "" and the later one replaces the earlier one.
            if ("082".equals(deviceItem.getDeviceType())) {
                tempCachedDevices.put(deviceItem.getMac(), deviceItem);
            } else {
                // Locale.ENGLISH keeps the upper-casing independent of the device locale; for
                // example, "ab12" becomes key "AB12".
                tempCachedDevices.put(deviceItem.getId().toUpperCase(Locale.ENGLISH), deviceItem);
            }
        }

        mCachedDevices.clear();
        mCachedDevices.putAll(tempCachedDevices);
        // Set only after a non-empty result has replaced the cache.
        isFirstTimeSync = false;
        HwLog.info(TAG, "cacheCloudDevices end, size:", mCachedDevices.size());
    }

    private DeviceItem convertModel(DeviceProfile deviceProfile) {
        Map<String, Object> profile = deviceProfile.d();
        Map<String, Object> curProfile = deviceProfile.d();
        // With no property map, the item gets an empty name and the sn, wiseDeviceId and mac
        // setters are never called.
        if (curProfile == null) {
            return new DeviceItem(deviceProfile.c(), "", ItemType.MY_DEVICE, deviceProfile.e());
        }

        Object deviceName = profile.get(DEVICE_NAME);
        Object sn = profile.get(SN);
        Object wiseDeviceId = profile.get(WISE_DEVICE_ID);
        Object mac = profile.get(MAC);

        // Every item is typed MY_DEVICE; each absent property becomes "", and a present one uses
        // toString, so a numeric sn 12345 is stored as "12345".
        DeviceItem deviceItem = new DeviceItem(deviceProfile.c(), deviceName != null ? deviceName.toString() : "",
                ItemType.MY_DEVICE, deviceProfile.e());
        deviceItem.setSn(sn != null ? sn.toString() : "");
        deviceItem.setWiseDeviceId(wiseDeviceId != null ? wiseDeviceId.toString() : "");
        deviceItem.setMac(mac != null ? mac.toString() : "");

        HwLog.debug(TAG, "convertModel, deviceId: ", StringUtils.mask(deviceProfile.c()), ", deviceType:",
                deviceProfile.e(), ", deviceName:", deviceName);
        return deviceItem;
    }

    /**
     * 根据设备ID取缓存内的设备, 找不到时再用SHA256后的设备ID查找
     *
     * @param deviceId 设备ID
     * @return 设备
     */
    public Optional<DeviceItem> getCachedDevice(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            HwLog.error(TAG, "getCachedDevice, deviceId is empty.");
            return Optional.empty();
        }

        // The first lookup uses deviceId exactly as given, while non-"082" entries are stored
        // under upper-case ids, so a caller must pass the same case.
        DeviceItem item = mCachedDevices.get(deviceId);
        if (item == null) {
            HwLog.info(TAG, "getCachedDevice,not found by deviceId:", StringUtils.mask(deviceId));
            // The fallback looks the id up again under its SHA-256 digest from MessageDigestUtil;
            // if neither key matches, the result is empty.
            String encryptDeviceId = MessageDigestUtil.encryptBySha256(deviceId);
            return Optional.ofNullable(mCachedDevices.get(encryptDeviceId));
        }

        return Optional.ofNullable(item);
    }

    /**
     * Both methods are called on ThreadPoolManager threads, not on the thread that registered the
     * callback.
     */
    public interface ProfileClientProxyCallback {
        /**
         * 数据服务连接成功回调
         */
        void onServiceConnected();

        /**
         * 设备变化回调
         *
         * @param opType   操作类型
         * @param deviceId 设备ID
         */
        void onDeviceStateChanged(long opType, String deviceId);
    }

    /**
     * The holder class is initialised by the JVM only on the first getInstance call, which makes
     * creation lazy and thread-safe without locking.
     */
    private static final class SingletonHolder {
        static final ProfileClientProxy INSTANCE = new ProfileClientProxy();
    }

    /**
     * 获取单例对象
     *
     * @return 单例
     */
    public static ProfileClientProxy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private class ProfileServiceConnectCallback implements ServiceConnectCallback {
        @Override
        public void a() {
            HwLog.info(TAG, "Profile service disconnected");
            isConnected.set(false);
        }

        @Override
        public void b() {
            HwLog.info(TAG, "Profile service connected");
            isConnected.set(true);

            ThreadPoolManager.getInstance().executeRunnable(() -> dispatchServiceConnected());
        }

        private void dispatchServiceConnected() {
            // The cache is refreshed before listeners are told, so an onServiceConnected handler
            // can read the new entries through getCachedDevice.
            cacheCloudDevices();

            if (mCallbacks.isEmpty()) {
                HwLog.info(TAG, "mCallbacks is empty");
                return;
            }

            HwLog.info(TAG, "onDeviceStateChanged, mCallbacks size: ", mCallbacks.size());
            for (ProfileClientProxyCallback callback : mCallbacks.values()) {
                callback.onServiceConnected();
            }
        }
    }

    private class ProfileDataBroadcastCallback implements BroadcastCallback {
        @Override
        public void notify(NotifiedMsg notifiedMsg) {
            // A message must have an intent with extras and a non-empty device id; anything else
            // is dropped after a log line.
            if (notifiedMsg == null) {
                HwLog.error(TAG, "notify, notifiedMsg is null");
                return;
            }

            Intent intent = notifiedMsg.getIntent();
            if (intent == null || intent.getExtras() == null) {
                HwLog.error(TAG, "notify, intent or intent.getExtras() is null");
                return;
            }

            String deviceId = intent.getExtras().getString(KEY_DEV_ID);
            // Bundle.getLong returns 0 when the op type extra is missing, so such a message is
            // still relayed with opType 0.
            long opType = intent.getExtras().getLong(KEY_OP_TYPE);
            if (TextUtils.isEmpty(deviceId)) {
                HwLog.error(TAG, "onReceive, deviceId is empty");
                return;
            }

            ThreadPoolManager.getInstance().executeRunnable(() -> dispatchDeviceStateChanged(deviceId, opType));
        }

        private void dispatchDeviceStateChanged(String deviceId, long opType) {
            // With no listeners, the event is dropped without logging.
            if (mCallbacks.isEmpty()) {
                return;
            }

            HwLog.info(TAG, "onDeviceStateChanged, deviceId: ", StringUtils.mask(deviceId), ", opType: ", opType);
            for (ProfileClientProxy.ProfileClientProxyCallback callback : mCallbacks.values()) {
                callback.onDeviceStateChanged(opType, deviceId);
            }
        }
    }

    /**
     * 在删除配对记录之前按连续性服务场景逐个断开连接, 某个场景断开成功即停止
     * DmsdpTvCollaboration场景传哈希后的deviceId, 其他场景直接用原始的deviceId
     *
     * @param deviceId 删除设备ID
     */
    public void disconnectBeforeDelete(String deviceId) {
        // Tries each continuity service type in the order given by
        // ServiceType.getContinuityServiceTypes and stops at the first call that returns 0; if no
        // call returns 0, every type is tried.
        EmcomManagerEx managerEx = EmcomManagerEx.getInstance();
        for (String serType : ServiceType.getContinuityServiceTypes()) {
            // Only the "DmsdpTvCollaboration" scene receives the id converted by
            // HashIdUtil.transToHashId; all other scenes receive the raw id.
            int res = managerEx.disconnectCurrentDevice("DmsdpTvCollaboration".equals(serType)
                    ? HashIdUtil.transToHashId(deviceId) : deviceId, serType);
            HwLog.info(TAG, "disconnect device: ", StringUtils.mask(deviceId), ", scene: ", serType, ", result: ", res);

            if (res == 0) {
                return;
            }
        }
    }
}
