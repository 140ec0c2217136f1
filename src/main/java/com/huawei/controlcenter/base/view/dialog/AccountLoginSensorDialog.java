/*
 * Tells the user they are not logged in and offers cancel and log-in buttons, reusing the shared
 * WLAN/Bluetooth tip layout. The base dialog reads its layout, title, content and button text
 * through the overridden getters. The two public setters map cancel onto the left button and
 * log-in onto the right. While attached to a window it listens for fold display-mode changes, and
 * on a foldable device any such change closes the dialog through AuthorizeDialogManager.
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
 * Tip dialog asking the user to log in to the account.
 */
public class AccountLoginSensorDialog extends AbstractTipsSensorDialog implements HwFoldScreenManagerEx.FoldDisplayModeListener {

    public AccountLoginSensorDialog(Context context, boolean isWatch) {
        super(context, isWatch);
    }

    @Override
    protected int getContentResourceId() {
        return R.layout.layout_tip_sensor_wifi_bluetooth_dialog;
    }

    @Override
    protected String getTitleText() {
        return getContext().getString(R.string.not_login);
    }

    @Override
    protected String getContentText() {
        return getContext().getString(R.string.dialog_content_huawei_id_required);
    }

    @Override
    protected String getLeftButtonText() {
        return getContext().getString(R.string.recommend_dialog_cancel);
    }

    @Override
    protected String getRightButtonText() {
        return getContext().getString(R.string.dialog_button_log_in_huawei);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        setOnLeftButtonClickListener(listener);
    }

    public void setOnLoginClickListener(View.OnClickListener listener) {
        setOnRightButtonClickListener(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This registration is paired with the unregister in onDetachedFromWindow, so a detached
        // dialog stops receiving fold events.
        HwFoldScreenManagerEx.registerFoldDisplayMode(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        HwFoldScreenManagerEx.unregisterFoldDisplayMode(this);
    }

    @Override
    public void onScreenDisplayModeChange(int screenDisplayMode) {
        // The new mode value is not examined: on a foldable device, folding and unfolding both
        // dismiss the login dialog.
        if (UiUtil.isIsFoldAble()) {
            AuthorizeDialogManager.dismissHwAccountLoginDialog();
        }
    }
}
