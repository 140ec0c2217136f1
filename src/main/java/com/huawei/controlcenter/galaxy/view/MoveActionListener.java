/*
 * Single-method callback that hands a MoveAction to its implementer.
 */
package com.huawei.controlcenter.galaxy.view;

import com.huawei.controlcenter.galaxy.model.MoveAction;

/**
 * advance: 超能设备拖动位置时 设备动画状态 切换回调
 */
public interface MoveActionListener {
    void onMoveChangeAction(MoveAction action);
}
