package com.huawei.controlcenter.settings.presenter;

import com.huawei.controlcenter.model.BaseItem;
import com.huawei.controlcenter.model.ItemType;

import java.util.List;

/**
 * 元素变化回调接口
 */
public interface IItemChangedCallback {
    /**
     * 通知
     *
     * @param type 变化列表类型
     * @param list 变化的新列表值
     */
    void notifyChanged(ItemType type, List<BaseItem> list);
}
