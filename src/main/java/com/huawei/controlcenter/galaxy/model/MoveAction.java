/*
 * Commands that stop or resume orbital movement.
 */
package com.huawei.controlcenter.galaxy.model;

public enum MoveAction {
    ACTION_MOVE_STOP,    // 停止公转
    ACTION_MOVE_RESUME,  // 恢复公转
}
