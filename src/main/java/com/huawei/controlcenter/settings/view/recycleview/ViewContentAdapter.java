/*
 * Lets the adapter bind an item to any row holder through one method, whatever its concrete class.
 */
package com.huawei.controlcenter.settings.view.recycleview;

import com.huawei.controlcenter.model.BaseItem;

public interface ViewContentAdapter {
    /**
     * 绑定卡片数据
     *
     * @param baseItem 卡片数据
     */
    void setContentToView(BaseItem baseItem);
}
