package com.huawei.controlcenter.settings.presenter;

import com.huawei.controlcenter.model.BaseItem;
import com.huawei.controlcenter.model.ItemType;

import java.util.List;

/**
 * 基类service接口
 */
public interface IBaseNotifyService {
    /**
     * 删除给定Item
     *
     * @param item 需要删除的Item
     * @return true if item is removed;false if item is not in list
     */
    default boolean removeItem(BaseItem item) {
        // Implementations that do not override this never remove anything and always report false.
        return false;
    }

    /**
     * 初始化
     */
    void init();

    /**
     * 销毁
     */
    void destroy();

    /**
     * 获取信息列表
     *
     * @return 信息列表
     */
    List<BaseItem> getBaseItems();

    /**
     * 通知变化
     *
     * @param type 变化类型
     * @param list 变化的列表
     */
    void notifyChanged(ItemType type, List<BaseItem> list);

    /**
     * 注册列表变化回调
     *
     * @param key 注册key
     * @param callback 回调协议
     * @return 注册是否成功
     */
    boolean register(String key, IItemChangedCallback callback);

    /**
     * 注销列表变化回调
     *
     * @param key 注册key
     * @return 是否注销成功
     */
    boolean unregister(String key);
}
