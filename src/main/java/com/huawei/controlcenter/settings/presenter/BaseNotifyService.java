/*
 * Base for services that keep item lists and push changes to registered listeners. init and
 * destroy call the subclass's initService or destroyService under one lock, and a flag makes a
 * second init, or a destroy before init, log a warning and do nothing. Subclasses call
 * notifyChanged, which posts the list to the shared thread pool, where each callback stored by key
 * receives it. isItemChanged lets subclasses skip a push when a new list matches the stored one.
 */
package com.huawei.controlcenter.settings.presenter;

import android.text.TextUtils;

import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.model.BaseItem;
import com.huawei.controlcenter.model.ItemType;
import com.huawei.controlcenter.util.HwLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * 设备列表数据处理父类，负责数据的推送
 */
public abstract class BaseNotifyService implements IBaseNotifyService {
    private static final String TAG = "ST:BaseDeviceService";

    /**
     * Device type codes that subclasses accept, matched as exact strings against each device's
     * type.
     */
    private static final List<String> SUPPORTED_DEVICE_TYPES = Arrays.asList("00A", "00B", "00C", "011",
        "09C", "082", "A0F", "00E", "06D", "A02", "083", "A09");

    /**
     * Makes the isInit check, the subclass call and the flag update run as one step in init and
     * destroy.
     */
    private final Object mLock = new Object();

    /**
     * Keyed by registration key; the concurrent map lets the pool thread iterate while register or
     * unregister run on other threads.
     */
    private Map<String, IItemChangedCallback> mCallbacks = new ConcurrentHashMap<>();

    private boolean isInit = false;

    /**
     * 通知子类销毁
     */
    protected abstract void destroyService();

    /**
     * 通知子类初始化
     */
    protected abstract void initService();

    @Override
    public abstract List<BaseItem> getBaseItems();

    /**
     * Runs on a pool thread, and every callback receives the same list instance.
     */
    private void notifyCallbacks(ItemType type, List<BaseItem> list) {
        if (mCallbacks.size() <= 0) {
            HwLog.warn(TAG, "notify, mCallbacks is empty");
            return;
        }
        for (IItemChangedCallback itemChangedCallback : mCallbacks.values()) {
            itemChangedCallback.notifyChanged(type, list);
        }
    }

    @Override
    public void destroy() {
        synchronized (mLock) {
            if (!isInit) {
                HwLog.warn(TAG, "destroy, not init before");
                return;
            }
            HwLog.info(TAG, "destroy start");
            destroyService();
            isInit = false;
        }
    }

    public List<String> getSupportedDeviceTypes() {
        // Wraps the fixed list in a read-only view on each call.
        return Collections.unmodifiableList(SUPPORTED_DEVICE_TYPES);
    }

    @Override
    public void init() {
        synchronized (mLock) {
            if (isInit) {
                HwLog.warn(TAG, "init before");
                return;
            }
            HwLog.info(TAG, "init start");
            initService();
            isInit = true;
        }
    }

    /**
     * 设备列表是否刷新
     *
     * @param oldList 旧列表
     * @param newList 新列表
     * @return 刷新状态
     */
    public boolean isItemChanged(List<BaseItem> oldList, List<BaseItem> newList) {
        // A null list on either side counts as unchanged, so callers push nothing.
        if (oldList == null || newList == null) {
            HwLog.error(TAG, "isItemChanged, oldList or newList is null");
            return false;
        }
        // A change in size alone is enough to count as changed.
        if (oldList.size() != newList.size()) {
            return true;
        }
        List<String> oldItemsName =
            oldList.stream().map(BaseItem::getName).collect(Collectors.toList());
        List<String> newItemsName =
            newList.stream().map(BaseItem::getName).collect(Collectors.toList());

        // With equal sizes, the lists differ when some new item is not equal to any old one, or
        // when every new item is present but some new name is missing from the old names. Order
        // and duplicate counts are ignored: old [a, a, b] and new [a, b, b] with matching names
        // give false.
        return !oldList.containsAll(newList)
            || (oldList.containsAll(newList) && !oldItemsName.containsAll(newItemsName));
    }

    @Override
    public void notifyChanged(ItemType type, List<BaseItem> list) {
        if (list == null) {
            HwLog.error(TAG, "notify, list is null");
            return;
        }
        // The list object itself is posted, not a copy, and callbacks run later on the pool
        // thread.
        HwLog.info(TAG, "notify, size:", list.size(), ", callback size:", mCallbacks.size(),
            ",itemType:", type);

        // 在线程池中通知回调
        ThreadPoolManager.getInstance().executeRunnable(() -> notifyCallbacks(type, list));
    }

    @Override
    public boolean register(String key, IItemChangedCallback callback) {
        // An empty key or a null callback is rejected.
        if (TextUtils.isEmpty(key) || callback == null) {
            HwLog.error(TAG, "register failed, key:", key, ", callback:", callback);
            return false;
        }
        // A key already in use is rejected, and the existing callback is kept.
        if (mCallbacks.containsKey(key)) {
            HwLog.error(TAG, "register failed, registered before, key:", key);
            return false;
        }
        HwLog.info(TAG, "register success, key:", key, ",callback:", callback);
        mCallbacks.put(key, callback);
        return true;
    }

    @Override
    public boolean unregister(String key) {
        // Fails early when the key is empty or nothing is registered.
        if (TextUtils.isEmpty(key) || mCallbacks.size() <= 0) {
            HwLog.error(TAG, "unregister failed, key:", key, ", callback size:", mCallbacks.size());
            return false;
        }
        if (!mCallbacks.containsKey(key)) {
            HwLog.error(TAG, "unregister failed, not registered before, key:", key);
            return false;
        }
        HwLog.info(TAG, "unregister success, key:", key);
        mCallbacks.remove(key);
        return true;
    }
}
