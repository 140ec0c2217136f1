/*
 * Shows a single button card for binding a new device. A click checks the overlay permission,
 * reports the jump, and runs openPanelAndBindDevice on a thread pool. That method opens the panel
 * and then, after a short delay, opens the bind dialog; both steps run only while the settings
 * activity is on top. A local accessibility broadcast, registered in init and removed in unInit
 * with a flag, triggers an accessibility action on the button.
 */
package com.huawei.controlcenter.settings.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.SuperTerminalPanelUtil;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.reporter.JumpReporterUtil;
import com.huawei.controlcenter.settings.utils.AccessibilityUtil;
import com.huawei.controlcenter.settings.utils.CardUtil;
import com.huawei.controlcenter.settings.utils.SettingsUtil;
import com.huawei.controlcenter.settings.utils.UIUtil;
import com.huawei.controlcenter.settings.view.base.BaseCardViewLayout;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.DisplayModeUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.Optional;

/**
 * 绑定设备卡片
 *
 */
public class BindDeviceCardViewLayout extends BaseCardViewLayout {
    private static final String TAG = "ST:BindDeviceCardViewLayout";

    /**
     * Gap between asking for the panel and asking for the bind-device dialog, so the panel is
     * opening before the dialog is requested.
     */
    private static final long SHOW_DEVICES_DIALOG_DELAY_MILLIS = 150L;

    private BroadcastReceiver mAccessibilityReceiver = new AccessibilityReceiver();

    private Button mBindDeviceCardView;

    /**
     * Tracks the local receiver registration so a repeated init does not register it twice.
     */
    private boolean isReceiverRegistered;

    public BindDeviceCardViewLayout(Context context) {
        super(context);
    }

    public BindDeviceCardViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BindDeviceCardViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getChildLayoutId() {
        return R.layout.layout_bind_device_card_view;
    }

    @Override
    protected void init() {
        mBindDeviceCardView = findViewById(R.id.bind_device_card_view);
        mBindDeviceCardView.setTextAppearance(CardUtil.getBlueButtonStyle());
        mBindDeviceCardView.setBackgroundResource(CardUtil.getFullCornerCardBackground());
        mBindDeviceCardView.setOnClickListener(this::onBindClick);
        float padding = getResources().getDimension(R.dimen.layout_margin_12);
        // Extra vertical padding of 8 is added only for large font scales; otherwise it is 0 and
        // only the horizontal padding of 12 applies.
        float marginVertical = UIUtil.isLargeFontScale(getContext()) ? getResources().getDimension(R.dimen.layout_margin_8) : 0f;
        mBindDeviceCardView.setPadding((int) padding, (int) marginVertical, (int) padding, (int) marginVertical);
        registerBroadcastReceiver();
    }

    @Override
    protected boolean isSupport() {
        // Hidden and unsupported on smart screens or when the radar page is disabled by display
        // mode.
        if (CardUtil.isSmartScreen() || DisplayModeUtil.disableRadarPage()) {
            setVisibility(GONE);
            return false;
        }
        setVisibility(VISIBLE);
        return true;
    }

    @Override
    protected void unInit() {
        unregisterBroadcastReceiver();
    }

    private void onBindClick(View view) {
        showBindNewDeviceDialog();
    }

    private void openBindDevice() {
        // Checked again when the delayed call fires, so the dialog is skipped if the user has left
        // the settings screen during the delay.
        if (!isFront()) {
            return;
        }
        SuperTerminalPanelUtil.openBindDevice(AppContextUtil.getContext());
    }

    private void openPanelAndBindDevice() {
        if (isFront()) {
            SuperTerminalPanelUtil.openPanel(AppContextUtil.getContext(), "galaxy_from_setting_bind_device");
        }
        // The bind step is scheduled even if the panel was not opened, because openBindDevice
        // repeats the foreground check. postDelayed queues it on the view's message queue, so it
        // can be called from the pool thread.
        postDelayed(this::openBindDevice, SHOW_DEVICES_DIALOG_DELAY_MILLIS);
    }

    private boolean isFront() {
        try {
            Optional<String> activityName = SettingsUtil.getTopActivityName();
            // True only when the top activity's name is known and equals the settings activity
            // exactly.
            return activityName.isPresent()
                    && "com.huawei.controlcenter.ui.SettingsActivity".equals(activityName.get());
        } catch (NoClassDefFoundError | SecurityException e) {
            HwLog.warn(TAG, "isTimeToKillProcess Exception occur");
        }
        // If the top activity cannot be read, the card is treated as in front, so the panel and
        // dialog still open.
        return true;
    }

    private void registerBroadcastReceiver() {
        if (isReceiverRegistered) {
            HwLog.info(TAG, "AccessibilityReceiver has been registered");
            return;
        }
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(AccessibilityUtil.ACCESSIBILITY_ACTION);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mAccessibilityReceiver, filter);
            isReceiverRegistered = true;
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "register accessibility failed");
        }
    }

    private void showBindNewDeviceDialog() {
        // Without permission to draw overlays, nothing is opened and no jump is reported.
        if (!Settings.canDrawOverlays(getContext())) {
            HwLog.warn(TAG, "app overlays disable");
            return;
        }
        HwLog.info(TAG, "showBindNewDeviceDialog");
        ThreadPoolManager.getInstance().executeRunnable(this::openPanelAndBindDevice);
        // Reported as soon as the work is queued, before the panel or dialog actually opens.
        JumpReporterUtil.toDeviceList(1, "");
    }

    private void unregisterBroadcastReceiver() {
        if (!isReceiverRegistered) {
            HwLog.info(TAG, "AccessibilityReceiver has not been registered");
        }
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAccessibilityReceiver);
            // Clearing the flag lets a later init register the receiver again.
            isReceiverRegistered = false;
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "unregister accessibility failed");
        }
    }

    private class AccessibilityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            HwLog.info(TAG, "AccessibilityReceiver onReceive");
            // Every broadcast that matches the accessibility action is forwarded to the bind
            // button.
            AccessibilityUtil.performAccessibilityAction(mBindDeviceCardView);
        }
    }
}
