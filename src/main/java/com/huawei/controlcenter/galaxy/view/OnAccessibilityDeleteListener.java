package com.huawei.controlcenter.galaxy.view;

import android.view.View;

/**
 * 无障碍删除事件监听
 *
 */
public interface OnAccessibilityDeleteListener {
    /**
     * 子控件可访问性删除事件
     *
     * @param view 子控件
     */
    void onDelete(View view);
}
