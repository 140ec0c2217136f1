package com.huawei.controlcenter.settings.view.recycleview;

import com.huawei.controlcenter.model.BaseItem;

/**
 * Called by the remove button of other-device rows; position may be -1.
 */
public interface ViewHolderCallback {
    /**
     * 卡片点击事件回调
     *
     * @param baseItem 卡片数据
     * @param position 位置
     */
    void onItemClick(BaseItem baseItem, int position);
}
