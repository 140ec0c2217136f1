/*
 * Asks the user to turn on WLAN and Bluetooth, with cancel and turn-on buttons. The base dialog
 * reads its layout, title, message and button labels from the overridden getters. Cancel is wired
 * to the left button and turn-on to the right. Between attach and detach the dialog is registered
 * for fold display-mode changes, and on a foldable device every change makes
 * AuthorizeDialogManager dismiss it.
 */
package com.huawei.controlcenter.base.view.dialog;

import android.content.Context;
import android.view.View;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.authorize.presenter.AuthorizeDialogManager;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.base.view.sensor.AbstractTipsSensorDialog;

/**
 * Tip dialog asking the user to turn on WLAN and Bluetooth.
 */
public class WifiBluetoothSensorDialog extends AbstractTipsSensorDialog  implements HwFoldScreenManagerEx.FoldDisplayModeListener {
    public WifiBluetoothSensorDialog(Context context, boolean isWatch) {
        super(context, isWatch);
    }

    @Override
    protected int getContentResourceId() {
        return R.layout.layout_tip_sensor_wifi_bluetooth_dialog;
    }

    @Override
    protected String getTitleText() {
        return getContext().getString(R.string.dialog_camera_wlan);
    }

    @Override
    protected String getContentText() {
        return getContext().getString(R.string.dialog_camera_wlan_hints);
    }

    @Override
    protected String getLeftButtonText() {
        return getContext().getString(R.string.recommend_dialog_cancel);
    }

    @Override
    protected String getRightButtonText() {
        return getContext().getString(R.string.turn_on);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        setOnLeftButtonClickListener(listener);
    }

    public void setOnOpenClickListener(View.OnClickListener listener) {
        setOnRightButtonClickListener(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attach and detach bracket the registration, so the listener lives exactly as long as the
        // dialog's window.
        HwFoldScreenManagerEx.registerFoldDisplayMode(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        HwFoldScreenManagerEx.unregisterFoldDisplayMode(this);
    }

    @Override
    public void onScreenDisplayModeChange(int screenDisplayMode) {
        // The screenDisplayMode argument is ignored; on foldable devices every mode switch closes
        // this dialog.
        if (UiUtil.isIsFoldAble()) {
            AuthorizeDialogManager.dismissWifiBluetoothDialog();
        }
    }
}
