package com.huawei.controlcenter.base.view.recyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;

import java.util.List;

/**
 * 新dialog item接口定义
 *
 */
public interface CategoryViewHolder {
    // ListView 中可能会有多个Title，所以需要定义类型来区分
    int VIEW_TYPE_TITLE = 1;
    // 本机
    int VIEW_TYPE_SELF = 2;
    // 可信设备
    int VIEW_TYPE_TRUST_DEVICE = 3;
    // 非可信设备
    int VIEW_TYPE_UN_TRUST_DEVICE = 4;

    /**
     * items size
     * @return items size
     */
    int getItemCount();

    /**
     * items view type
     * @param position position
     * @return view type
     */
    int getItemViewType(int position);

    /**
     * item view binder
     * @param viewHolder binder
     * @param position position
     */
    void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position);

    /**
     * create view holder
     * @param parent parent
     * @param viewType view type
     * @return viewholder
     */
    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    /**
     * 获取分类名称
     * @return 分类名称
     */
    String getCategoryName();

    /**
     * 获取设备列表
     * @return DeviceList
     */
    List<Device> getCategoryDevices();

    /**
     * 更新状态
     * @param deviceInfo 设备信息
     * @param task 任务
     */
    void updateItemStatus(Device deviceInfo, ContinuityTask task);
}
