/*
 * Shows the "not ready" state for this screen and offers a one-tap way to fix it. The current
 * status comes from GlobalDataManager, and doBySystemStatChange maps it to visibility, description
 * text and button text. A button click runs doClickOpen, which either starts an account login and
 * exits the floating window, or greys the button and turns on Bluetooth and/or Wi-Fi; the optional
 * listener is then notified. initView runs from onFinishInflate and fills every view field the
 * other methods use. On detach, the callback registered under TAG with WifiBtBroadcastManager is
 * removed.
 */
package com.huawei.controlcenter.galaxy.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.model.SystemStatus;
import com.huawei.controlcenter.base.utils.ContinuityServiceUtil;
import com.huawei.controlcenter.base.utils.SystemStatUtil;
import com.huawei.controlcenter.base.utils.ToastUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.broadcast.WifiBtBroadcastManager;
import com.huawei.controlcenter.galaxy.presenter.SuperTerminalViewManager;
import com.huawei.controlcenter.plugincard.presenter.GlobalDataManager;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;

import huawei.android.widget.ImageView;

/**
 * 手机没准备好时UI，判断没准备好的原因，并展示相应UI.
 *
 */

public class NotReadyLayout extends LinearLayout {
    /**
     * Used as the log tag and also as the key for removing this view's callback from
     * WifiBtBroadcastManager on detach.
     */
    private static final String TAG = NotReadyLayout.class.getSimpleName();

    // 按钮背景透明度，enable为false时使用
    private static final int BG_ALPHA_TEN = 10;
    // 按钮背景透明度，enable为true时使用
    private static final int BG_ALPHA_FORTY = 40;

    /**
     * Container of the description and button. It is shown for the not-ready states and made
     * INVISIBLE, keeping its space, for ALL_READY or an unrecognised status.
     */
    private View mLlCenterView;

    private ImageView mImageLogo;

    private TextView mTvTitle;

    private AutoAdaptationButton mOpenButton;

    private TextView mTvDescribe;

    /**
     * Null until setButtonClickListener is called; while null, a click only runs doClickOpen.
     */
    private OnButtonClickListener mOnButtonClickListener;

    public NotReadyLayout(Context context) {
        super(context);
    }

    public NotReadyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotReadyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NotReadyLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The listener runs after doClickOpen returns, including after its early returns, so it sees
     * the button already greyed, except in the login and hotspot cases.
     */
    private void onOpenButtonClick(View view) {
        doClickOpen();
        if (mOnButtonClickListener != null) {
            mOnButtonClickListener.onClick();
        }
    }

    /**
     * 打开按钮处理: 根据系统状态打开蓝牙和wifi，wifi热点开启时弹出toast提示
     */
    private void doClickOpen() {
        // Read fresh on each click rather than cached, so the action matches whatever status
        // GlobalDataManager holds at that moment.
        SystemStatus systemStatus = GlobalDataManager.getCurSystemStatus();
        ReporterUtil.reportOpenState(systemStatus.getValue());
        // 帐号未就绪时拉起登录
        if (SystemStatus.HW_ACCOUNT_NOT_READY.equals(systemStatus)) {
            HwLog.info(TAG, "hw acct not login or dev not be trusted");
            ContinuityServiceUtil.startHmsLogin();
            // 拉起登录后先把悬浮窗页面退出
            SuperTerminalViewManager.getInstance().startExitWithAnimation(true);
            // Returns before the greying step, so in the login case the button stays enabled.
            return;
        }

        // 按钮置灰，不可点击
        setOpenButtonStyle(false, BG_ALPHA_TEN, R.color.emui_toggle_bg_dark);

        // From here on the button stays disabled until doBySystemStatChange sees ALL_READY or the
        // hotspot branch below restores it. While it is disabled, setOpenButtonHint keeps the
        // in-progress text set here instead of overwriting it.
        if (SystemStatus.WIFI_BLUE_DISABLE.equals(systemStatus)) {
            // A failed enable is only logged; the description still switches to the in-progress
            // text.
            if (!SystemStatUtil.isEnableBlueAndWifiSuccess()) {
                HwLog.error(TAG, "Open Bluetooth and WiFi failed.");
            }

            mTvDescribe.setText(R.string.super_device_open_bluetooth_wifi);
        } else if (SystemStatus.BLUE_DISABLE.equals(systemStatus)) {
            mTvDescribe.setText(R.string.super_device_bluetooth);
            if (!SystemStatUtil.isEnableBlueSuccess()) {
                HwLog.error(TAG, "Open Bluetooth failed.");
            }
        } else if (SystemStatus.WIFI_DISABLE.equals(systemStatus)) {
            // wifi热点开启时提示，并恢复按钮可用样式
            if (SystemStatUtil.isWifiApEnabled(getContext())) {
                ToastUtil.showToast(AppContextUtil.getContext(), 7301);
                setOpenButtonStyle(true, BG_ALPHA_FORTY, R.color.button_translucent_color);
                // With the hotspot on, Wi-Fi is not enabled; this return skips both the
                // description change and the enable call.
                return;
            }
            mTvDescribe.setText(R.string.super_device_open_wifi);
            if (!SystemStatUtil.isEnableWifiSuccess()) {
                HwLog.error(TAG, "Open WiFi failed.");
            }
        } else {
            // Any other status, such as ALL_READY or WIFI_STATE_UNKNOWN, leaves the button greyed
            // with no other change.
            HwLog.error(TAG, "other status.");
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        mLlCenterView = findViewById(R.id.super_terminal_center_state);

        mImageLogo = (ImageView) findViewById(R.id.image_logo);

        // 先动态设置名称再去设置LogoContentDescription，需要焦点在mTvTitle上
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        // The title follows a precedence: the default string, then the oversea string if
        // isDisplayDevicePlus is true, then the collaboration header if
        // isDisplaySmartCollaboration is true. When both flags are true, the collaboration header
        // wins.
        int superTerminalRes = R.string.control_center_super_terminal;

        boolean isShowSmartCollaboration = UiUtil.isDisplaySmartCollaboration();
        boolean isOversea = UiUtil.isDisplayDevicePlus();
        if (isOversea) {
            superTerminalRes = R.string.control_center_super_terminal_oversea;
        }

        if (isShowSmartCollaboration) {
            superTerminalRes = R.string.collaboration_header;
        }

        mTvTitle.setText(superTerminalRes);
        // Together with the calls below, this sets the accessibility traversal order to logo,
        // title, description, button.
        mTvTitle
            .setAccessibilityTraversalBefore(R.id.tv_describe);
        // The logo gets the same text as the chosen title, so a screen reader names the image the
        // same way.
        mImageLogo.setContentDescription(
            getContext().getResources().getString(superTerminalRes));
        mImageLogo
            .setAccessibilityTraversalBefore(R.id.tv_title);

        mTvDescribe = (TextView) findViewById(R.id.tv_describe);
        mTvDescribe.setAccessibilityTraversalBefore(
            R.id.super_terminal_open_bluetooth);

        mOpenButton = (AutoAdaptationButton) findViewById(R.id.super_terminal_open_bluetooth);
        // Starts enabled with alpha 40 and the translucent text color; ALL_READY and the hotspot
        // branch restore exactly this style.
        setOpenButtonStyle(true, BG_ALPHA_FORTY, R.color.button_translucent_color);

        mOpenButton.setOnTouchListener(new BaseLayoutView.IconOnTouchListener());
        mOpenButton.setOnClickListener(this::onOpenButtonClick);
    }

    /**
     * 设置打开按钮提示文字，按钮可用时更新描述文字和按钮文字
     *
     * @param textId 文字id
     */
    private void setOpenButtonHint(int textId) {
        // The container is made visible even when the button is disabled; only the text updates
        // depend on the enabled state.
        mLlCenterView.setVisibility(VISIBLE);
        // A disabled button means a previous click is still in progress, so the in-progress
        // description it set is kept.
        if (mOpenButton.isEnabled()) {
            mTvDescribe.setText(textId);
            // 按钮文本显示成"打开"
            mOpenButton.setText(R.string.turn_on);
        }
    }

    private void setOpenButtonStyle(boolean enabled, int alpha, int colorId) {
        mOpenButton.setEnabled(enabled);
        // Sets alpha on the button's background Drawable directly, so the button must have a
        // background.
        mOpenButton.getBackground().setAlpha(alpha);
        mOpenButton.setTextColor(ContextCompat.getColor(getContext(), colorId));
    }

    /**
     * 当状态发生变化时，调用此接口
     */
    public void doBySystemStatChange() {
        // Runs on each status change; every branch except WIFI_STATE_UNKNOWN sets the container's
        // visibility or delegates to setOpenButtonHint, which sets it.
        SystemStatus systemStatus = GlobalDataManager.getCurSystemStatus();
        HwLog.debug(TAG, "doBySystemStatChange sysStat :", systemStatus);

        if (SystemStatus.HW_ACCOUNT_NOT_READY.equals(systemStatus)) {
            mLlCenterView.setVisibility(VISIBLE);
            mTvDescribe.setText(R.string.super_device_open_Log_in);
            // Does not change the button's enabled state, so a button greyed by an earlier click
            // stays greyed here.
            mOpenButton.setText(R.string.dialog_button_log_in_huawei);
        } else if (SystemStatus.ALL_READY.equals(systemStatus)) {
            // The only branch here that re-enables the button after doClickOpen greyed it.
            mLlCenterView.setVisibility(INVISIBLE);
            setOpenButtonStyle(true, BG_ALPHA_FORTY, R.color.button_translucent_color);
        } else if (SystemStatus.WIFI_BLUE_DISABLE.equals(systemStatus)) {
            setOpenButtonHint(R.string.super_device_open_bluetooth_title);
        } else if (SystemStatus.BLUE_DISABLE.equals(systemStatus)) {
            setOpenButtonHint(R.string.super_device_bluetooth_title);
        } else if (SystemStatus.WIFI_DISABLE.equals(systemStatus)) {
            setOpenButtonHint(R.string.super_device_wifi_title);
        } else if (SystemStatus.WIFI_STATE_UNKNOWN.equals(systemStatus)) {
            // Only shows a toast; visibility and texts stay as they were.
            ToastUtil.showToast(8499);
        } else {
            mLlCenterView.setVisibility(INVISIBLE);
            HwLog.debug(TAG, "doBySystemStatChange exception interface");
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // After detach, the callback registered under TAG no longer drives this view.
        super.onDetachedFromWindow();
        // 移除ui处理者
        WifiBtBroadcastManager.getInstance().removeCallback(TAG);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The view lookups must wait until the children are inflated, so no other method may be
        // called before this has run.
        initView();
    }

    /**
     * Replaces any earlier listener; passing null turns off the notification.
     */
    public void setButtonClickListener(OnButtonClickListener listener) {
        mOnButtonClickListener = listener;
    }

    public interface OnButtonClickListener {
        void onClick();
    }
}
