package com.huawei.controlcenter.base.listener;

import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;

import java.util.List;

/**
 * 视图事件监听
 *
 */
public interface IViewEventListener {
    /**
     * 通道状态改变通知
     *
     * @param contTaskList 通道状态列表
     * @param types        状态种类
     */
    void onDeviceStateChange(List<ContinuityTask> contTaskList, int types);

    /**
     * 处理完成
     *
     * @param devInfo 设备信息
     * @param task    续接任务
     * @param errCode 错误码
     */
    void onProcessDone(Device devInfo, ContinuityTask task, int errCode);

    /**
     * 设备列表改变通知
     *
     * @param devType 设备类型
     * @param devList 设备列表
     */
    void onDeviceListChange(String devType, List<Device> devList);

    /**
     * 超级终端卡片可见性变化
     *
     * @param visible true可见; false不可见
     */
    void onSuperTerminalCardVisibleChange(boolean visible);

    /**
     * 系统状态监听
     */
    void onSystemStatChange();

    /**
     * Toast 提示
     *
     * @param resource Toast 提示语
     */
    void showToast(int resource);
}
