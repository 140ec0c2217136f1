/*
 * Placeholder section for the authorize list when no device rows are shown. It reports one row of
 * view type 1, bound to a NoDeviceViewHolder, exposes no devices, and ignores status updates.
 */
package com.huawei.controlcenter.authorize.view.category;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.base.view.recyclerview.CategoryViewHolder;
import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;

import java.util.Collections;
import java.util.List;

public class NoDeviceAuthorizeCategory implements CategoryViewHolder {
    private static final String TAG = DeviceAuthorizeCategory.class.getSimpleName();

    @Override
    public List<Device> getCategoryDevices() {
        return Collections.emptyList();
    }

    @Override
    public String getCategoryName() {
        return TAG;
    }

    @Override
    public int getItemCount() {
        // Always one row, so the empty-state message appears even though getCategoryDevices is
        // empty.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * Position is ignored, since the section has only its single message row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NoDeviceViewHolder) {
            NoDeviceViewHolder noDeviceViewHolder = (NoDeviceViewHolder) holder;
            noDeviceViewHolder.onBindViewHolder();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NoDeviceViewHolder(
                NoDeviceViewHolder.getItemView(HiPlayApplication.getContext(), parent));
    }

    @Override
    public void updateItemStatus(Device target, ContinuityTask record) {
    }
}
