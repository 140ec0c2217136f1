/*
 * Shows one section title row, for my devices or more devices, chosen by isMyDevices at
 * construction. bind sets the title text and the top and bottom padding, then attaches listeners.
 * The tip icon opens a floating explanation for that section, and tapping elsewhere on the row
 * closes an open tip. applyTheme sets the tip icon and colours from a themed context.
 */
package com.huawei.controlcenter.devicelist.view.list;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.base.view.FloatDeviceTipsWindow;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.uikit.phone.hwprogressbar.widget.HwProgressBar;

/**
 * 设备列表展示的title文本信息holder
 **/
class TitleViewHolder extends RecyclerView.ViewHolder implements ThemeAware {
    private static final String TAG = "h";
    private final TextView titleView;
    private final ImageView tipIcon;
    private final View contentView;
    private final Context context;
    /**
     * Set once in the constructor, it selects the title text, the tip text and the padding rule.
     */
    private boolean isMyDevices;

    TitleViewHolder(@NonNull View itemView, boolean isMyDevices) {
        super(itemView);
        context = itemView.getContext();
        this.isMyDevices = isMyDevices;
        titleView = itemView.findViewById(R.id.title_name);
        tipIcon = itemView.findViewById(R.id.tip_icon);
        HwProgressBar progressBar = itemView.findViewById(R.id.progressbar_circle_small);
        contentView = itemView.findViewById(R.id.main_content);
    }

    private void onTipIconClick(View v) {
        HwLog.info(TAG, "mTipIcon clicked");
        // The tip text depends on the section, so each title explains its own list.
        FloatDeviceTipsWindow.showTips(v, context.getString(
            isMyDevices ? R.string.toast_my_device_describe_no_harmony
                : R.string.toast_more_device_describe_no_harmony), false);
    }

    @Override
    public void applyTheme() {
        Context themeDeviceListWrapper = new ContextThemeWrapper(AppContextUtil.getHiPlayContext(),
            33947656);
        tipIcon.setImageDrawable(
            themeDeviceListWrapper.getDrawable(R.drawable.ic_public_detail));
        tipIcon.setColorFilter(
            themeDeviceListWrapper.getColor(R.color.hwprogressbar_indeterminate_color));
        titleView.setTextColor(
            themeDeviceListWrapper.getColor(R.color.emui_color_text_secondary));
    }

    /**
     * 将数据绑定到title上
     *
     * @param isEmptyMyDevice "控制我的设备列表"是否为空
     */
    public void bind(boolean isEmptyMyDevice) {
        titleView.setText(isMyDevices ? R.string.device_list_hop_to_my_devices
            : R.string.device_list_hop_to_more_devices);
        int bottomPadding = (int) context.getResources()
            .getDimension(R.dimen.layout_padding_8);
        int topPadding;
        // 我的设备列表为空时，更多设备标题使用较大的上边距
        if (isMyDevices || !isEmptyMyDevice) {
            topPadding = (int) context.getResources()
                .getDimension(R.dimen.layout_margin_18);
        } else {
            topPadding = (int) context.getResources()
                .getDimension(R.dimen.layout_margin_26);
        }
        // Only top and bottom padding are replaced and start/end are kept, so a recycled title row
        // always gets the padding for its current case.
        contentView.setPadding(contentView.getPaddingStart(), topPadding,
            contentView.getPaddingEnd(),
            bottomPadding);
        UiUtil.adjustTextSize(titleView, R.dimen.emui_text_size_body2, 1.45f);
        tipIcon.setOnClickListener(this::onTipIconClick);
        // Tapping the row outside the tip icon closes the tip window if one is showing.
        contentView.setOnClickListener(v -> {
            HwLog.info(TAG, "mMainContent clicked");
            if (FloatDeviceTipsWindow.isShowing()) {
                FloatDeviceTipsWindow.dismiss();
            }
        });
    }
}
