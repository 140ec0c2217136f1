/*
 * Renders one device row: name, type icon, a status line, a Lottie animation and a check box
 * showing whether the device is being continued to. bind sets the text and icon and passes the
 * item's ContinuityState to updateStatus, which picks the default, progress, disconnect-failed or
 * error presentation. It then wires touches and clicks to the shared IDeviceClickedListener and
 * sets the accessibility description from the resulting check state. applyTheme recolours the
 * views and runs before bind, so bind's status colours take precedence.
 */
package com.huawei.controlcenter.devicelist.view.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.devicelist.model.DeviceItem;
import com.huawei.controlcenter.devicelist.view.IDeviceClickedListener;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.settings.utils.SettingDeviceIconUtil;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

/**
 * 设备列表设备item
 **/
class DeviceViewHolder extends RecyclerView.ViewHolder implements ThemeAware {
    private static final String TAG = "DeviceViewHolder";
    /**
     * A value of 2 gives the multi-select check icon; any other value gives the single-select
     * icon. The value comes from the adapter's transfer scene.
     */
    private final int selectionMode;
    private final IDeviceClickedListener clickListener;
    private final TextView nameView;
    private final TextView statusView;
    private final ImageView iconView;
    private final LottieAnimationView lottieView;
    private final CheckBox checkBox;
    private final View contentView;
    private final Context context;

    /**
     * Colour resource ids that the status presentations resolve through the holder's context each
     * time they run.
     */
    private int secondaryTextColorRes = R.color.emui_color_text_secondary;
    private int errorTextColorRes = R.color.error_color;

    /**
     * DeviceViewHolder构造函数
     *
     * @param itemView       view中的item
     * @param selectionMode  选择模式
     * @param clickListener  点击监听器
     */
    DeviceViewHolder(@NonNull View itemView, int selectionMode,
        IDeviceClickedListener clickListener) {
        super(itemView);
        this.selectionMode = selectionMode;
        this.clickListener = clickListener;
        context = itemView.getContext();
        iconView = itemView.findViewById(R.id.device_icon);
        nameView = itemView.findViewById(R.id.device_name);
        statusView = itemView.findViewById(R.id.device_status);
        lottieView = itemView.findViewById(R.id.prepare_lottie_animation);
        checkBox = itemView.findViewById(R.id.prepare_check_state);
        contentView = itemView.findViewById(R.id.main_content);
        // The delegate strips package, class, text, clickable and checkable from the check box's
        // accessibility node, so it is not announced as its own control. Its checked state is
        // spoken through nameView's description instead.
        checkBox.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host,
                AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                info.setPackageName(null);
                info.setClassName(null);
                info.setText(null);
                info.setClickable(false);
                info.setCheckable(false);
            }
        });
    }

    private void updateContentDescription(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return;
        }
        // This must run after updateStatus, because it reads the check state and visibility set
        // there. For example, a CONTINUING item gets "<name>,<hopped text>".
        if (checkBox.isChecked() && checkBox.getVisibility() == View.VISIBLE) {
            StringBuffer sb = new StringBuffer();
            sb.append(nameView.getText()).append(",").append(
                context.getResources().getString(R.string.device_list_status_hopped));
            nameView.setContentDescription(sb.toString());
        } else {
            nameView.setContentDescription(nameView.getText());
        }
    }

    private boolean onCheckboxTouch(DeviceItem deviceItem, View v, MotionEvent event) {
        // Only ACTION_UP fires the listener, but returning true consumes every event. As a result
        // the check box never toggles itself, and its checked state comes only from
        // updateCheckState.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            HwLog.info(TAG, "checkbox click", deviceItem);
            clickListener.onClick(deviceItem);
        }
        return true;
    }

    private void onItemClick(DeviceItem deviceItem, View v) {
        HwLog.info(TAG, "itemView click", deviceItem);
        clickListener.onClick(deviceItem);
    }

    /**
     * 展示默认状态：隐藏状态文字，并按是否接续设置选中框
     *
     * @param hasHop 是否接续，是则显示选中
     */
    private void showDefaultStatus(boolean hasHop) {
        // In the default state the animation is hidden, the check box is visible and checked per
        // hasHop, and the status line is removed from layout.
        hideLottie();
        updateCheckState(hasHop);
        statusView.setText("");
        statusView.setTextColor(context.getColor(secondaryTextColorRes));
        statusView.setVisibility(View.GONE);
    }

    /**
     * The animation is paused and its listeners are dropped, so a recycled row does not keep
     * animating for the item it showed before.
     */
    private void hideLottie() {
        if (lottieView == null) {
            return;
        }
        lottieView.setVisibility(View.INVISIBLE);
        lottieView.pauseAnimation();
        lottieView.removeAllAnimatorListeners();
    }

    private void showDisconnectFailed() {
        hideLottie();
        updateCheckState(true);
        statusView.setText(R.string.device_list_disconnect_failed);
        statusView.setTextColor(context.getColor(errorTextColorRes));
        statusView.setVisibility(View.VISIBLE);
    }

    private void playLottie(boolean isPairing) {
        if (lottieView == null) {
            return;
        }
        // One theme attribute supplies both the light colour passed with the JSON file and the
        // fill applied by fillAnimationColorByAttrId below.
        String lightColor = String
            .valueOf(UiUtil.getThemeColor(context, 33620227));
        lottieView.setVisibility(View.VISIBLE);

        String jsonFileName;
        // Pairing uses one animation; otherwise the disconnect animation is chosen by whether dark
        // mode is on.
        if (isPairing) {
            jsonFileName = "Pairing_loop_48dp.json";
        } else {
            if (UiUtil.isDarkModeEnabled()) {
                jsonFileName = "Disconnected_loop_white.json";
            } else {
                jsonFileName = "Disconnected_loop_48dp.json";
            }
        }

        UiUtil.setLottieAnimationViewJsonFileAutoPlay(lottieView, jsonFileName, lightColor);

        UiUtil.fillAnimationColorByAttrId(context, lottieView, 33620227);
    }

    /**
     * 根据接续状态，更新状态文字、动画和选中框
     *
     * @param state 源设备接续状态
     */
    private void updateStatus(ContinuityState state) {
        // Example mappings: INTERRUPTING shows the disconnecting text with the disconnect
        // animation. CONNECTING and PREPARING show the hopping text with the pairing animation.
        // ERROR and CONNECT_FAILED show the failure text in the error colour with an unchecked
        // box.
        switch (state) {
            case DEFAULT:
            case INTERRUPTED:
                showDefaultStatus(false);
                break;
            case CONTINUING:
                showDefaultStatus(true);
                break;
            case INTERRUPTING:
                showProgressStatus(R.string.device_list_status_disconnecting, secondaryTextColorRes,
                    false);
                break;
            case CONNECTING:
            case PREPARING:
                showProgressStatus(R.string.device_list_status_hopping, secondaryTextColorRes, true);
                break;
            case INTERRUPT_FAILED:
                showDisconnectFailed();
                break;
            case ERROR:
            case CONNECT_FAILED:
                showStatusText(context.getString(R.string.device_list_status_hop_failed),
                    context.getColor(errorTextColorRes));
                break;
            default:
                break;
        }
    }

    private void updateCheckboxAccessibility() {
        if (context == null) {
            return;
        }
        // While accessibility services are on, the check box cannot be enabled, clicked or
        // focused, so the row itself takes focus and clicks.
        boolean shouldDisable = UiUtil.isAccessibilityEnabled(context);
        checkBox.setEnabled(!shouldDisable);
        checkBox.setClickable(!shouldDisable);
        checkBox.setFocusable(!shouldDisable);
    }

    private void showStatusText(String text, @ColorInt int textColor) {
        hideLottie();
        updateCheckState(false);
        statusView.setText(text);
        statusView.setTextColor(textColor);
        statusView.setVisibility(View.VISIBLE);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners(final DeviceItem deviceItem) {
        checkBox.setOnTouchListener((v, event) -> onCheckboxTouch(deviceItem, v, event));
        // The first touch requests focus on the row. Returning false lets the same gesture still
        // reach the click listener below.
        itemView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN && !v.hasFocus()) {
                v.requestFocus();
            }
            return false;
        });
        itemView.setOnClickListener(v -> onItemClick(deviceItem, v));
    }

    private void showProgressStatus(@StringRes int strId, @ColorRes int colorId, boolean prepare) {
        playLottie(prepare);
        // INVISIBLE keeps the check box's layout space while the progress animation plays.
        checkBox.setVisibility(View.INVISIBLE);
        statusView.setText(strId);
        statusView.setVisibility(View.VISIBLE);
        statusView.setTextColor(context.getColor(colorId));
    }

    /**
     * The check box is always made visible here, which undoes the INVISIBLE set by
     * showProgressStatus when the row leaves a progress state.
     */
    private void updateCheckState(boolean hopped) {
        if (selectionMode == 2) {
            // 展示多选模式icon
            checkBox.setBackgroundResource(R.drawable.ic_check_multi);
        } else {
            checkBox.setBackgroundResource(R.drawable.ic_check_single_devicelist);
        }
        checkBox.setChecked(hopped);
        checkBox.setVisibility(View.VISIBLE);

    }

    @Override
    public void applyTheme() {
        // Name and status colours come from a themed wrapper around the HiPlay context, while the
        // icon tint comes from the holder's own context.
        Context themeDeviceListWrapper = new ContextThemeWrapper(AppContextUtil.getHiPlayContext(),
            33947656);
        iconView.setColorFilter(UiUtil.getThemeColor(context, android.R.attr.colorSecondary));
        nameView.setTextColor(
            themeDeviceListWrapper.getColor(R.color.emui_color_text_primary));
        statusView.setTextColor(
            themeDeviceListWrapper.getColor(R.color.emui_color_text_secondary));
    }

    /**
     * 将设备数据绑定到item
     *
     * @param deviceItem  设备数据
     */
    public void bind(DeviceItem deviceItem) {
        updateCheckboxAccessibility();
        nameView.setText(deviceItem.getDeviceName());
        int icon = SettingDeviceIconUtil.getDeviceIconRes(context, deviceItem.getDeviceType(), null,
            null);
        iconView.setImageResource(icon);
        iconView.setColorFilter(UiUtil.getThemeColor(context, android.R.attr.colorSecondary));
        updateStatus(deviceItem.getContinuityState());
        bindListeners(deviceItem);
        // The content background is cleared on every bind.
        if (contentView != null) {
            contentView.setBackground(null);
        }
        updateContentDescription(deviceItem);
    }

}
