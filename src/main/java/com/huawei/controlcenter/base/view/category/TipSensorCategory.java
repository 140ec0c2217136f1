/*
 * Supplies a one-row section that shows a single tip to a category-based RecyclerView adapter. The
 * caller picks the row's layout by resource id and supplies the text that is bound into it. It
 * reports no devices, so it only displays content: the adapter asks it for its count and view
 * type, has it build a TipSensorViewHold, and then asks it to bind that holder.
 */
package com.huawei.controlcenter.base.view.category;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.base.view.recyclerview.CategoryViewHolder;
import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;

import java.util.Collections;
import java.util.List;

/**
 * Category showing a single tip item.
 */
public class TipSensorCategory implements CategoryViewHolder {
    private static final String TAG = "TipSensorCategory";

    private String mContentText;

    /**
     * Layout resource for the single row, passed straight through to
     * TipSensorViewHold.getItemView.
     */
    private int resourceId;

    public TipSensorCategory(String contentText, int resourceId) {
        this.mContentText = contentText;
        this.resourceId = resourceId;
    }

    @Override
    public String getCategoryName() {
        return TAG;
    }

    @Override
    public List<Device> getCategoryDevices() {
        return Collections.emptyList();
    }

    @Override
    public void updateItemStatus(Device device, ContinuityTask task) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int type) {
        return new TipSensorViewHold(
                TipSensorViewHold.getItemView(HiPlayApplication.getContext(), viewGroup, resourceId), mContentText);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int index) {
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // A holder of any other type is left untouched, so only tip holders get their text bound.
        if (viewHolder instanceof TipSensorViewHold) {
            ((TipSensorViewHold) viewHolder).onBindViewHolder();
        }
    }
}
