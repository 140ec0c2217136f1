package com.huawei.controlcenter.galaxy.view;

import android.view.View;

import com.huawei.controlcenter.galaxy.presenter.DragEvent;

/**
 *
 * 拖拽判定能力
 *
 */
public interface OnDragListener {
    /**
     * 拖拽检测
     *
     * @param view 拖拽视图
     * @param dragEvent 拖拽事件
     * @return 是否响应拖拽
     */
    boolean onDrag(View view, DragEvent dragEvent);
}
