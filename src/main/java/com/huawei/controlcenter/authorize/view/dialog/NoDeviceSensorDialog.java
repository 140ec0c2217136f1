/*
 * Shows the "no device found" tips dialog by giving the tips dialog base its title, its content
 * text and its cancel and retry button labels, and by passing the two button listeners that
 * callers set through to the base. While attached to a window, it registers keyguard, home-key and
 * fold-display-mode callbacks and removes them on detach; any of these events dismisses it through
 * DeviceBindDialogManager.
 */
package com.huawei.controlcenter.authorize.view.dialog;

import android.content.Context;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.authorize.presenter.DeviceBindDialogManager;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.base.view.sensor.AbstractTipsSensorDialog;
import com.huawei.controlcenter.broadcast.HomeKeyBroadcastManager;
import com.huawei.controlcenter.broadcast.KeyguardBroadcastManager;
import com.huawei.controlcenter.util.HwLog;

/**
 * For no device to show dialog
 *
 */
public class NoDeviceSensorDialog extends AbstractTipsSensorDialog
    implements HwFoldScreenManagerEx.FoldDisplayModeListener {
    /**
     * Also keys the keyguard and home-key callbacks, so the removal on detach finds the entries
     * added on attach.
     */
    private static final String TAG = NoDeviceSensorDialog.class.getSimpleName();

    public NoDeviceSensorDialog(Context context, boolean isTouchOutSide) {
        super(context, isTouchOutSide);
    }

    @Override
    protected int getContentResourceId() {
        return R.layout.layout_tip_sensor_content;
    }

    @Override
    protected String getContentText() {
        // Three variants of the Bluetooth and Wi-Fi reminder are passed, and UiUtil picks the one
        // to show.
        return UiUtil.getSuitableText(getContext(), R.string.dialog_content_make_sure_bluetooth_wifi_is_on,
            R.string.smart_collaboration_dialog_content_make_sure_bluetooth_wifi_is_on,
            R.string.dialog_content_make_sure_bluetooth_wifi_is_on_oversea);
    }

    @Override
    protected String getLeftButtonText() {
        return getContext().getString(R.string.recommend_dialog_cancel);
    }

    @Override
    protected String getRightButtonText() {
        return getContext().getString(R.string.retry);
    }

    @Override
    protected String getTitleText() {
        return getContext().getString(R.string.device_list_no_device);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        HwLog.debug(TAG, "onAttachedToWindow");
        // Both callbacks ignore the message and dismiss through the manager instead of closing
        // this view directly.
        KeyguardBroadcastManager.getInstance().addCallback(TAG, (msg) -> DeviceBindDialogManager.dismissNoDeviceDialog());
        HomeKeyBroadcastManager.getInstance().addCallback(TAG, (msg) -> DeviceBindDialogManager.dismissNoDeviceDialog());
        HwFoldScreenManagerEx.registerFoldDisplayMode(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        KeyguardBroadcastManager.getInstance().removeCallback(TAG);
        HomeKeyBroadcastManager.getInstance().removeCallback(TAG);
        // Matches each registration made on attach, so a detached dialog gets no further
        // callbacks.
        HwFoldScreenManagerEx.unregisterFoldDisplayMode(this);
    }

    @Override
    public void onScreenDisplayModeChange(int mode) {
        // Any mode change dismisses the dialog on a foldable device while the manager reports a
        // dialog attached; the mode value itself is not checked.
        if (UiUtil.isIsFoldAble() && DeviceBindDialogManager.isDialogAttached()) {
            DeviceBindDialogManager.dismissNoDeviceDialog();
        }
    }

    /**
     * Handle click cancel button
     *
     * @param listener given object
     */
    public void setOnCancelClickListener(OnClickListener listener) {
        // Cancel maps to the left button, matching getLeftButtonText.
        super.setOnLeftButtonClickListener(listener);
    }

    /**
     * Handle click retry button
     *
     * @param listener given object
     */
    public void setOnRetryClickListener(OnClickListener listener) {
        // Retry maps to the right button, matching getRightButtonText.
        super.setOnRightButtonClickListener(listener);
    }
}
