/*
 * Binds one device card in a device list and turns a tap on it into the launch that fits the
 * device. setContentToView stores the item and lays out the card, hiding the widget frame and
 * turning off clicks for device types that isDisableDevice matches. onClick then checks, in order,
 * disabled, watch, PC, and otherwise the smart-home path. The watch and smart-home paths first
 * check that the target app is installed and, if not, show a dialog whose confirm button opens
 * that app's store page. The dialogs go through static AlertDialogUtil calls, so each show sets
 * message, buttons and listener right before showing.
 */
package com.huawei.controlcenter.settings.view.recycleview;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.fatransfer.utils.AppMarketUtil;
import com.huawei.controlcenter.model.BaseItem;
import com.huawei.controlcenter.model.DeviceItem;
import com.huawei.controlcenter.proxy.ProfileClientProxy;
import com.huawei.controlcenter.reporter.SettingsReporterUtil;
import com.huawei.controlcenter.settings.utils.ActivityUtil;
import com.huawei.controlcenter.settings.utils.AlertDialogUtil;
import com.huawei.controlcenter.settings.utils.CardUtil;
import com.huawei.controlcenter.settings.view.CtrlCardView;
import com.huawei.controlcenter.util.HwLog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public class MyDevicesItemViewHolder extends RecyclerView.ViewHolder implements ViewContentAdapter, View.OnClickListener {
    private static final String TAG = "ST:MyDevicesItemViewHolder";

    private static final String SPORT_HEALTH_PACKAGE_NAME = "com.huawei.health";

    private static final int SWITCH_OFF = 0;

    private static final int SWITCH_ON = 1;

    /**
     * Selectors for getDialogListener; each one picks the action run when the user confirms one of
     * the three dialogs.
     */
    private static final int OPEN_SWITCH_DIALOG_LISTENER_TYPE = 1;

    private static final int INSTALL_SMART_DIALOG_LISTENER_TYPE = 2;

    private static final int INSTALL_HEALTH_DIALOG_LISTENER_TYPE = 3;

    /**
     * The last item bound through setContentToView; onClick reads it, so a tap before the first
     * bind logs and does nothing.
     */
    private DeviceItem mDeviceItem;

    private CtrlCardView mCardView;

    private Context mContext;

    public MyDevicesItemViewHolder(View view) {
        super(view);
        mContext = view.getContext();
        mCardView = view.findViewById(R.id.list_item);
        mCardView.setIconSize(R.dimen.card_item_icon_size, R.dimen.card_item_icon_size);
        // The whole row is the click target; setDeviceInfo may turn clicking off on the card view
        // for disabled devices, and onClick rejects them again on its own.
        view.setOnClickListener(this);
    }

    /**
     * Returns a listener that switches on the type only when the confirm button fires; an unknown
     * type yields a listener that does nothing.
     */
    private AlertDialogUtil.DialogClickListener getDialogListener(Context context, int dialogListenerType) {
        return () -> {
            switch (dialogListenerType) {
                case OPEN_SWITCH_DIALOG_LISTENER_TYPE:
                    ActivityUtil.startActivity(context, null, "com.huawei.hiai",
                            "com.huawei.hiai.settings.SettingActivity", null);
                    break;
                case INSTALL_SMART_DIALOG_LISTENER_TYPE:
                    AppMarketUtil.callAppDetail(context, "com.huawei.smarthome");
                    break;
                case INSTALL_HEALTH_DIALOG_LISTENER_TYPE:
                    AppMarketUtil.callAppDetail(context, SPORT_HEALTH_PACKAGE_NAME);
                    break;
                default:
                    break;
            }
        };
    }

    /**
     * Prefers the wise id on the item, then the wise id of the cached device with the same id, and
     * falls back to the plain device id when both are empty; for example, an empty item wise id,
     * no cached value and id "X" give "X".
     */
    private String getSmartHomeDeviceId(DeviceItem deviceItem) {
        String deviceId = deviceItem.getWiseDeviceId();
        if (TextUtils.isEmpty(deviceItem.getWiseDeviceId())) {
            Optional<DeviceItem> cachedItem = ProfileClientProxy.getInstance().getCachedDevice(deviceItem.getId());
            if (cachedItem.isPresent()) {
                deviceId = cachedItem.get().getWiseDeviceId();
            }
        }
        return TextUtils.isEmpty(deviceId) ? deviceItem.getId() : deviceId;
    }

    /**
     * A null context, an empty package name, a missing PackageManager or NameNotFoundException all
     * count as not installed; flags 0 asks only for basic package info.
     */
    private boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The first code counts as disabled only in pad or foldable mode, so elsewhere it falls
     * through to isPc in onClick; the other four codes are disabled in every mode.
     */
    private boolean isDisableDevice(DeviceItem deviceItem) {
        return ((UiUtil.isPadMode() || UiUtil.isIsFoldAble()) && "00C".equals(
                deviceItem.getDeviceType()))
                || "00E".equals(deviceItem.getDeviceType())
                || "011".equals(deviceItem.getDeviceType())
                || "083".equals(deviceItem.getDeviceType())
                || "A0F".equals(deviceItem.getDeviceType());
    }

    private boolean isPc(DeviceItem deviceItem) {
        return "00B".equals(deviceItem.getDeviceType())
                || "00C".equals(deviceItem.getDeviceType());
    }

    /**
     * Reads the global setting as an int that defaults to off, so a missing key counts as closed
     * and only the exact value 1 counts as open.
     */
    private boolean isSmartLearningSwitchOpen(Context context) {
        if (context == null) {
            HwLog.error(TAG, "context is null");
            return false;
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            HwLog.error(TAG, "contentResolver is null");
            return false;
        }
        return Settings.Global.getInt(contentResolver, "smartlearning_enabled", SWITCH_OFF) == SWITCH_ON;
    }

    private boolean isWatch(DeviceItem deviceItem) {
        return "06D".equals(deviceItem.getDeviceType());
    }

    private void setDeviceInfo(DeviceItem deviceItem) {
        if (mCardView != null) {
            mCardView.setTitle(deviceItem.getName());
            mCardView.setIconResource(CardUtil.getDeviceIconRes(deviceItem));

            boolean disable = isDisableDevice(deviceItem);
            // For disabled devices the widget frame is hidden and the end margin of title and
            // summary drops to 0, so the text can use the freed space; the start margin stays at
            // layout_margin_16 in both cases.
            int frameVisible = disable ? View.GONE : View.VISIBLE;
            mCardView.setWidgetFrameVisible(frameVisible);
            float titleMargin = mContext.getResources().getDimension(R.dimen.layout_margin_16);
            float summaryMargin = mContext.getResources().getDimension(R.dimen.layout_margin_4);
            if (frameVisible == View.GONE) {
                summaryMargin = 0f;
            }
            mCardView.setTitleMargin((int) titleMargin, 0, (int) summaryMargin, 0);
            mCardView.setSummaryMargin((int) titleMargin, 0, (int) summaryMargin, 0);
            // Turns clicking off on the card view itself; onClick still checks isDisableDevice
            // again because its listener sits on the holder's root view.
            mCardView.setClickable(!disable);
        }
    }

    private void showInstallSmartLifeDialog(Context context) {
        // The dialog needs an Activity; with any other context nothing is shown and the tap has no
        // visible effect.
        if (context instanceof Activity) {
            AlertDialogUtil.init((Activity) context, R.string.install_smartlife_dialog_msg,
                    R.string.install_dialog_btn_ok, R.string.button_cancel);
            AlertDialogUtil.setDialogClickListener(
                    getDialogListener(context, INSTALL_SMART_DIALOG_LISTENER_TYPE));
            AlertDialogUtil.show();
        }
    }

    private void showInstallSportHealthDialog(Context context) {
        // Same Activity requirement as the other dialogs; confirming opens the store page for
        // SPORT_HEALTH_PACKAGE_NAME.
        if (context instanceof Activity) {
            AlertDialogUtil.init((Activity) context, R.string.install_health_dialog_msg,
                    R.string.install_dialog_btn_ok, R.string.button_cancel);
            AlertDialogUtil.setDialogClickListener(
                    getDialogListener(context, INSTALL_HEALTH_DIALOG_LISTENER_TYPE));
            AlertDialogUtil.show();
        }
    }

    private void showOpenSmartLifeSwitchDialog(Context context) {
        if (context instanceof Activity) {
            AlertDialogUtil.init((Activity) context, R.string.smart_learning_dialog_msg,
                    R.string.smart_learning_dialog_btn_ok, R.string.button_cancel);
            AlertDialogUtil.setDialogClickListener(
                    getDialogListener(context, OPEN_SWITCH_DIALOG_LISTENER_TYPE));
            AlertDialogUtil.show();
        }
    }

    /**
     * Passes the device type and id as string parameters under devType and devInfo to
     * ActivityUtil.startActivity.
     */
    private void startAssistantActivity(DeviceItem deviceItem) {
        Map<String, String> params = new HashMap<>();
        params.put("devType", deviceItem.getDeviceType());
        params.put("devInfo", deviceItem.getId());
        ActivityUtil.startActivity(mContext, null, "com.huawei.pcassistant",
                "com.huawei.pcassistant.contentshare.intelligentlife.IntelligentLifeActivity", params);
    }

    /**
     * Returns early without a context or a bound item; the report is sent only after the install
     * check passes, so a missing app shows the install dialog and sends no report.
     */
    private void startHealthActivity() {
        if (mContext == null || mDeviceItem == null) {
            return;
        }
        if (!isAppInstalled(mContext, MyDevicesItemViewHolder.SPORT_HEALTH_PACKAGE_NAME)) {
            showInstallSportHealthDialog(mContext);
            return;
        }
        SettingsReporterUtil.toThirdApps(mDeviceItem.getDeviceType(),
                SPORT_HEALTH_PACKAGE_NAME);
        ActivityUtil.startActivityByUri(mContext, null, "huaweischeme://healthapp/home/main", null);
    }

    private void startSmartHomeActivity(DeviceItem deviceItem) {
        Map<String, Object> params = new HashMap<>();
        params.put("fromSystemUi", Boolean.TRUE);
        // When the item has no serial number, copies the cached device's wise id onto the bound
        // DeviceItem itself, so the change stays on the item; getSmartHomeDeviceId below then
        // resolves the id placed in the uri.
        if (TextUtils.isEmpty(deviceItem.getSn())) {
            ProfileClientProxy.getInstance().getCachedDevice(deviceItem.getId()).ifPresent(
                    device -> deviceItem.setWiseDeviceId(device.getWiseDeviceId()));
        }
        // Locale.ENGLISH keeps the formatted uri independent of the device locale.
        String uri = String.format(Locale.ENGLISH,
                "hilink://smarthome.huawei.com?action=device&devType=%s&devId=%s&para=transfer_device_info_flag",
                deviceItem.getDeviceType(), getSmartHomeDeviceId(deviceItem));
        ActivityUtil.startActivityByUri(mContext, "com.huawei.smarthome", uri, params);
    }

    @Override
    public void onClick(View view) {
        HwLog.info(TAG, "onClick");
        if (mDeviceItem == null) {
            HwLog.warn(TAG, "mDeviceItem is null");
            return;
        }

        // Order matters: disabled types stop here first, so a code that isPc also matches is never
        // launched in pad or foldable mode, and watches take the health path before the PC check.
        if (isDisableDevice(mDeviceItem)) {
            HwLog.warn(TAG, "device is not supported");
            return;
        }

        if (isWatch(mDeviceItem)) {
            startHealthActivity();
            return;
        }

        if (isPc(mDeviceItem)) {
            SettingsReporterUtil.toThirdApps(mDeviceItem.getDeviceType(),
                    "com.huawei.pcassistant");
            startAssistantActivity(mDeviceItem);
            return;
        }

        // Any device not matched above goes to the smart-home app, and the report is sent only
        // once that app is known to be installed.
        if (!isAppInstalled(mContext, "com.huawei.smarthome")) {
            showInstallSmartLifeDialog(mContext);
            return;
        }
        SettingsReporterUtil.toThirdApps(mDeviceItem.getDeviceType(),
                "com.huawei.smarthome");

        startSmartHomeActivity(mDeviceItem);
    }

    @Override
    public void setContentToView(BaseItem baseItem) {
        if (baseItem == null) {
            HwLog.warn(TAG, "baseItem is null");
            return;
        }
        // A non-device item is logged and ignored, leaving mDeviceItem and the card on the
        // previous binding, which matters because RecyclerView reuses holders.
        if (baseItem instanceof DeviceItem) {
            mDeviceItem = (DeviceItem) baseItem;
            setDeviceInfo(mDeviceItem);
        } else {
            HwLog.warn(TAG, "baseItem is invalid");
        }
    }
}
