/*
 * Binds one device row of the authorize list and starts authorization when the row is tapped.
 * onBindViewHolder stores the device and its ContinuityTask, then refreshes the icon, name, status
 * tip and click handling. Both the tip and the click guard read the stored task's status. A click
 * marks the device PREPARING through DeviceBindDialogManager and creates a DeviceAuthorizeManager
 * on a pool thread, after stopping any authorization already running. A nonzero error code on the
 * task takes precedence over the status text in the tip.
 */
package com.huawei.controlcenter.authorize.view.category;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.authorize.presenter.DeviceAuthorizeManager;
import com.huawei.controlcenter.authorize.presenter.DeviceBindDialogManager;
import com.huawei.controlcenter.base.utils.DeviceSetIconUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StringUtils;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import java.util.Arrays;

public class DeviceItemViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = DeviceItemViewHolder.class.getSimpleName();

    private final HwTextView mDeviceItemName;

    private final HwTextView mDeviceItemTips;

    private final ImageView mDeviceItemIcon;

    private Device mDevice;

    private ContinuityTask mContinuityTask;

    /**
     * One listener per holder. It reads mDevice when clicked, so it acts on whichever device was
     * bound last.
     */
    private final View.OnClickListener mClickListener = view -> onItemClick(view);

    public DeviceItemViewHolder(View itemView) {
        super(itemView);
        mDeviceItemIcon = itemView.findViewById(R.id.device_item_icon);
        mDeviceItemName = itemView.findViewById(R.id.device_item_name);
        mDeviceItemTips = itemView.findViewById(R.id.device_item_tips);
    }

    private void startAuthorizeDialogAfterStop(Device device) {
        startAuthorizeDialog(device);
    }

    /**
     * Clicks are ignored when no device is bound or when this row's task is PREPARING, CONNECTING
     * or CONTINUING.
     */
    private void onItemClick(View view) {
        Device device = mDevice;
        if (device == null) {
            HwLog.error(TAG, "do click error.device is null.");
            return;
        }
        if (isItemSelected()) {
            HwLog.info(TAG, "this item is selected, ignores click.");
            return;
        }
        HwLog.info(TAG, "do click. deviceId:", StringUtils.mask(device.getDeviceId()),
                "deviceName:", device.getDeviceName());
        // When another authorization is active, the row is marked PREPARING at once. The new
        // dialog starts only in the callback given to stopAuthorizeDialog, which runs after the
        // old one is stopped.
        if (DeviceBindDialogManager.isAuthorizingDevice()) {
            HwLog.info(TAG, "exit other connecting item, stop before authorize.");
            DeviceBindDialogManager.updateItemStatus(device,
                    new ContinuityTask(device, ContinuityState.PREPARING));
            DeviceBindDialogManager.stopAuthorizeDialog(() -> startAuthorizeDialogAfterStop(device));
            return;
        }
        DeviceBindDialogManager.updateItemStatus(device,
                new ContinuityTask(device, ContinuityState.PREPARING));
        startAuthorizeDialog(device);
    }

    /**
     * Returns -1 for a null device or for a type with no icon mapping. updateDeviceItemIcon treats
     * -1 as "leave the current image untouched".
     */
    private static int getIconResIdFormRom(Context context, Device device) {
        if (device == null) {
            HwLog.error(TAG, "getIconResIdFormRom failed. device is null.");
            return -1;
        }
        switch (device.getDeviceType()) {
            case "00E":
                return DeviceSetIconUtil.getResIdFormRom(context, "ic_public_devices_phone");
            case "011":
                return DeviceSetIconUtil.getResIdFormRom(context, "ic_device_pad");
            case "09C":
                return DeviceSetIconUtil.getResIdFormRom(context, "ic_device_smartscreen");
            default:
                HwLog.error(TAG, "set device status error! device type:", device.getDeviceType());
                return -1;
        }
    }

    /**
     * Several codes share one message; for example, 2011 and 2016 both give the busy text. Any
     * unlisted code, such as 2099, falls through to the generic retry text.
     */
    private String getItemTips(int errorCode) {
        Context context = HiPlayApplication.getContext();
        switch (errorCode) {
            case 2015:
                return context.getString(R.string.device_authorize_remote_reject);
            case 2011:
            case 2016:
                return context.getString(R.string.device_authorize_remote_busy);
            case 2013:
                return context.getString(R.string.device_authorize_connect_cancel);
            case 2012:
            case 2040:
                return context.getString(R.string.device_authorize_connect_timeout);
            case 2020:
            case 2021:
            case 2024:
            case 2025:
            case 2027:
            case 2029:
            case 2030:
            case 2031:
            case 2032:
            case 2033:
            case 2034:
                return context.getString(R.string.device_authorize_check_fail);
            case 2035:
                return context.getString(R.string.device_authorize_already_trust);
            default:
                break;
        }
        return context.getString(R.string.connection_failed_retry);
    }

    public static View getItemView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(
                R.layout.layout_authorize_device_item, parent, false);
    }

    private boolean isItemBindFailed() {
        return mContinuityTask != null && ContinuityState.CONNECT_FAILED.equals(
                mContinuityTask.getStatus());
    }

    private boolean isItemBinding() {
        return mContinuityTask != null && ContinuityState.CONNECTING.equals(
                mContinuityTask.getStatus());
    }

    private boolean isItemContinuing() {
        return mContinuityTask != null && ContinuityState.CONTINUING.equals(
                mContinuityTask.getStatus());
    }

    private boolean isItemPreparing() {
        return mContinuityTask != null && ContinuityState.PREPARING.equals(
                mContinuityTask.getStatus());
    }

    /**
     * These are the three active states. Unlike isBindingDevice in the category, this check
     * includes CONTINUING.
     */
    private boolean isItemSelected() {
        return mContinuityTask != null && Arrays.asList(
                ContinuityState.PREPARING, ContinuityState.CONNECTING, ContinuityState.CONTINUING)
                .contains(mContinuityTask.getStatus());
    }

    /**
     * Construction and startAuthorizeDialog both run on the pool thread. The manager is registered
     * with DeviceBindDialogManager only after startAuthorizeDialog returns.
     */
    private void startAuthorizeDialog(Device device) {
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            DeviceAuthorizeManager deviceAuthorizeManager = new DeviceAuthorizeManager(device);
            deviceAuthorizeManager.startAuthorizeDialog();
            DeviceBindDialogManager.setDeviceAuthorizeManager(deviceAuthorizeManager);
        });
    }

    private void updateDeviceItemIcon() {
        int resourceId = DeviceItemViewHolder.getIconResIdFormRom(
                HiPlayApplication.getContext(), mDevice);
        if (resourceId == -1) {
            return;
        }
        mDeviceItemIcon.setImageResource(resourceId);
        UiUtil.fillImageColor(HiPlayApplication.getContext(),
                mDeviceItemIcon, android.R.attr.colorSecondary);
    }

    @SuppressLint(value = {"ClickableViewAccessibility"})
    private void updateDeviceItemMain() {
        // On touch-down the row takes focus if it lacks it. Returning false leaves the event
        // unconsumed, so normal click handling still reaches mClickListener.
        itemView.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN && !view.hasFocus()) {
                view.requestFocus();
            }
            return false;
        });
        itemView.setOnClickListener(mClickListener);
    }

    private void updateDeviceItemName() {
        mDeviceItemName.setText(mDevice.getDeviceName());
    }

    /**
     * With no task, the tip is cleared and hidden.
     */
    private void updateDeviceItemTips() {
        if (mContinuityTask == null) {
            mDeviceItemTips.setText("");
            mDeviceItemTips.setVisibility(View.GONE);
            return;
        }
        int errorCode = mContinuityTask.getErrorCode();
        // An error code of 0 means no error text. The status checks below run only when the text
        // is still empty.
        String itemTips = errorCode == 0 ? "" : getItemTips(errorCode);
        if (StringUtils.isEmpty(itemTips)) {
            // At most one check matches because the task has a single status. DEFAULT matches
            // none, which leaves the text empty and hides the tip. CONNECT_FAILED with code 0
            // shows the retry text.
            if (isItemPreparing()) {
                itemTips = HiPlayApplication.getContext().getString(R.string.device_authorize_preparing);
            }
            if (isItemBinding()) {
                itemTips = HiPlayApplication.getContext().getString(R.string.device_authorize_binding);
            }
            if (isItemContinuing()) {
                itemTips = HiPlayApplication.getContext().getString(R.string.device_authorize_continuing);
            }
            if (isItemBindFailed()) {
                itemTips = HiPlayApplication.getContext().getString(R.string.connection_failed_retry);
            }
        }
        mDeviceItemTips.setText(itemTips);

        // The alert colour follows the CONNECT_FAILED status, not the error code. Error text on a
        // task in another state is therefore shown in the secondary colour.
        int colorId = isItemBindFailed() ? R.color.id_fa_color_alert :
                R.color.emui_color_text_secondary;
        mDeviceItemTips.setTextColor(HiPlayApplication.getContext().getColor(colorId));
        if (TextUtils.isEmpty(mDeviceItemTips.getText())) {
            mDeviceItemTips.setVisibility(View.GONE);
        } else {
            mDeviceItemTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null device is logged and the holder keeps its previous fields and views.
     */
    public void onBindViewHolder(Device device, ContinuityTask continuityTask) {
        if (device == null) {
            HwLog.error(TAG, "onBindViewHolder failed. device is null.");
            return;
        }
        mDevice = device;
        mContinuityTask = continuityTask;
        // Both fields are assigned before the update calls, because the icon, name and tip steps
        // read mDevice and mContinuityTask.
        updateDeviceItemIcon();
        updateDeviceItemName();
        updateDeviceItemTips();
        updateDeviceItemMain();
    }
}
