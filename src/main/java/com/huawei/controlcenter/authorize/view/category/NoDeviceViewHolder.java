/*
 * Inflates and fills the single "no devices found" row, with a fixed title and a tip string chosen
 * by UiUtil display-mode checks.
 */
package com.huawei.controlcenter.authorize.view.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.uikit.hwtextview.widget.HwTextView;

public class NoDeviceViewHolder extends RecyclerView.ViewHolder {
    private HwTextView mSearchDeviceTitle;

    private HwTextView mSearchDeviceTips;

    public NoDeviceViewHolder(View itemView) {
        super(itemView);
        mSearchDeviceTitle = itemView.findViewById(R.id.search_device_title);
        mSearchDeviceTips = itemView.findViewById(R.id.search_device_tips);
    }

    public static View getItemView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(
                R.layout.layout_authorize_no_device_tips, parent, false);
    }

    /**
     * The smart-collaboration check takes precedence over the isDisplayDevicePlus check. When
     * neither holds, the default string is returned.
     */
    public static int getSearchDeviceTipsResId() {
        if (UiUtil.isDisplaySmartCollaboration()) {
            return R.string.smart_collaboration_dialog_content_make_sure_bluetooth_wifi_is_on;
        }
        if (UiUtil.isDisplayDevicePlus()) {
            return R.string.dialog_content_make_sure_bluetooth_wifi_is_on_oversea;
        } else {
            return R.string.dialog_content_make_sure_bluetooth_wifi_is_on;
        }
    }

    /**
     * The tip resource is resolved on every bind, so a display-mode change shows the first time
     * the row is bound after it.
     */
    public void onBindViewHolder() {
        mSearchDeviceTitle.setText(R.string.device_list_search_devices);
        int searchDeviceTipsResId = getSearchDeviceTipsResId();
        mSearchDeviceTips.setText(HiPlayApplication.getContext().getString(searchDeviceTipsResId));
    }
}
