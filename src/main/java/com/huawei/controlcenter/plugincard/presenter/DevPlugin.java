/*
 * Acts as a SystemUI control center plugin running as an Android Service, turning host lifecycle
 * and panel callbacks into starting or stopping the continuity service through DevPluginManager.
 * onCreate stores the host and plugin contexts and registers a broadcast receiver. onCreateAdapter
 * inflates the device list view, passes it to the host adapter and keeps the adapter in static
 * state. notifyPanelState and notifyPluginCardVisible then start or stop the service, and
 * notifyBlurImage stores a blurred bitmap and redraws the card background. The adapter and bitmap
 * are static and guarded by LOCK so other classes can read them through the static getters.
 */
package com.huawei.controlcenter.plugincard.presenter;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.systemui.plugins.annotations.Requires;
import com.android.systemui.plugins.qs.ControlCenterPlugin;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.BlurUtil;
import com.huawei.controlcenter.base.utils.ContinuityServiceUtil;
import com.huawei.controlcenter.base.utils.SettingsConfigureUtil;
import com.huawei.controlcenter.base.utils.SuperTerminalPanelUtil;
import com.huawei.controlcenter.base.utils.TipsDialogManager;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.common.hwid.HwAccountBusiness;
import com.huawei.controlcenter.plugincard.view.CollaborationBgImageView;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Control center plugin service
 *
 */
@Requires(target = ControlCenterPlugin.class, version = 1)
public class DevPlugin extends Service implements ControlCenterPlugin {
    private static final String TAG = "DevPlugin";

    /**
     * Value of the control center visibility setting that means visible; isControlCenterVisible
     * compares the setting against it.
     */
    private static final int CTRL_CENTER_VISIBLE = 1;

    /**
     * Guards sDevAdapter and sBlurBitMap, which host callbacks write and other classes read
     * through the static getters.
     */
    private static final Object LOCK = new Object();

    /**
     * Adapter handed over by the host in onCreateAdapter; it stays null until then, so callers
     * such as DevPluginManager check for null before using it.
     */
    private static ControlCenterPlugin.DevAdapter sDevAdapter;

    /**
     * Root of the inflated device layout, replaced on every onCreateAdapter; invalidateBackground
     * reads it without taking LOCK.
     */
    private static View sMainView;

    /**
     * Latest blurred background from notifyBlurImage; it is set back to null when the panel
     * closes, so getBlurBitMap is empty until a new image arrives.
     */
    private static Bitmap sBlurBitMap;

    /**
     * Get Blur BitMap
     *
     * @return bitmap
     */
    public static Optional<Bitmap> getBlurBitMap() {
        // Wrapping the value in Optional lets readers handle the cleared, null state without a
        // separate null check.
        synchronized (LOCK) {
            return Optional.ofNullable(sBlurBitMap);
        }
    }

    /**
     * Returns null before onCreateAdapter has stored an adapter, or when that call was given null.
     */
    public static ControlCenterPlugin.DevAdapter getDevAdapter() {
        synchronized (LOCK) {
            return sDevAdapter;
        }
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public View inflateView(ViewGroup root, int slotIndex) {
        HwLog.debug(TAG, "inflateView start");
        // No view is returned here; the card view is instead handed to the host through the
        // adapter in onCreateAdapter.
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields no binder, so this service offers no bound interface.
        return null;
    }

    @Override
    public void notifyBlurImage(Bitmap blurBitMap) {
        // With the blur feature off, the incoming bitmap is dropped and the background is not
        // redrawn.
        if (!BlurUtil.isBlurFeatureEnable()) {
            HwLog.error(TAG, "isBlurFeatureEnable is false.");
            return;
        }
        HwLog.info(TAG, "do notifyBlurImage. save blurBitMap:", blurBitMap);
        synchronized (LOCK) {
            sBlurBitMap = blurBitMap;
        }
        // The redraw runs after the bitmap is stored and outside the lock, so the view sees the
        // new image when it draws.
        invalidateBackground();
    }

    @Override
    public void notifyPanelState(ControlCenterPlugin.PanelState panelState) {
        HwLog.info(TAG, "notifyPanelState " + panelState);
        switch (panelState) {
            case OPENING:
                // OPENING starts the service only when the visibility setting equals 1; other
                // states except CLOSED change nothing.
                if (isControlCenterVisible()) {
                    startContinuityService();
                }
                break;
            case CLOSED:
                // Closing stops the service and also drops the blur bitmap, so it is not kept
                // while the panel is shut.
                stopContinuityService();
                synchronized (LOCK) {
                    HwLog.info(TAG, "close destroy background image");
                    sBlurBitMap = null;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void notifyPluginCardVisible(boolean isVisible) {
        HwLog.info(TAG, "notifyPluginCardVisible ", isVisible);
        // The card visibility goes to CollaborationBusiness before the service is started or
        // stopped.
        CollaborationBusiness.getInstance().changeSuperTerminalCardVisible(isVisible);
        if (isVisible) {
            startContinuityService();
        } else {
            stopContinuityService();
        }
    }

    @Override
    public void onCreate(Context sysuiContext, Context pluginContext) {
        HwLog.info(TAG, "onCreate");
        // The contexts are stored first because receiver registration and layout inflation later
        // read them from AppContextUtil.
        AppContextUtil.setSystemUiContext(sysuiContext);
        AppContextUtil.setPluginContext(pluginContext);
        ReporterUtil.init(sysuiContext);
        DevPluginManager.getInstance().registerControlCenterReceiver();
    }

    @Override
    public void onCreateAdapter(ControlCenterPlugin.DevAdapter devAdapter, ControlCenterPlugin.PanelState panelState) {
        HwLog.info(TAG, "onCreateAdapter start, panelState:", panelState);
        List<View> list = new ArrayList<>();
        // The view is inflated and stored as the main view even if devAdapter turns out to be
        // null, so background redraws can still find it.
        View view = initDeviceLayout();
        setMainView(view);
        list.add(view);

        if (devAdapter == null) {
            HwLog.error(TAG, "onCreateAdapter devAdapter is null ");
            return;
        }
        synchronized (LOCK) {
            sDevAdapter = devAdapter;
        }
        // The host receives a one-element list; a failed update is retried exactly once.
        boolean isUpdateSuccess = devAdapter.notifyPluginDataSetChanged(list);
        if (!isUpdateSuccess) {
            HwLog.warn(TAG, "notifyPluginDataSetChanged failed, retry.");
            isUpdateSuccess = devAdapter.notifyPluginDataSetChanged(list);
        }
        // The account login receiver is registered only after the host has accepted the view.
        if (isUpdateSuccess) {
            HwAccountBusiness.registerHwIdLoginReceiver();
        }
        // If the panel is already open when the adapter arrives, the service is started here at
        // once.
        if (isUpdateSuccess && (panelState == ControlCenterPlugin.PanelState.OPENED)) {
            startContinuityService();
        }
        HwLog.info(TAG, "onCreateAdapter result:", isUpdateSuccess, "view:", list.size() != 0);
    }

    @Override
    public void onDestroy() {
        HwLog.info(TAG, "onDestroy");
        super.onDestroy();
        // Teardown unregisters receivers, clears collaboration state, releases the continuity
        // service, and releases the thread pools last.
        DevPluginManager.getInstance().unregisterControlCenterReceiver();
        HwAccountBusiness.unRegisterHwIdLoginReceiver();
        CollaborationBusiness.getInstance().handleDestroy();
        ContinuityServiceUtil.release();
        ThreadPoolManager.getInstance().releaseAll();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private static void setMainView(View view) {
        sMainView = view;
    }

    private View initDeviceLayout() {
        LayoutInflater layoutInflater = LayoutInflater.from(AppContextUtil.getPluginContext());
        // Inflated with the plugin context so the plugin's own resources resolve; it is not
        // attached to a parent, because the host adapter places it.
        return layoutInflater.inflate(R.layout.qs_dev_list, null, false);
    }

    private boolean isControlCenterVisible() {
        int visibilityStatus = SettingsConfigureUtil.getCtrlCenterVisibleStatus(AppContextUtil.getContext());
        HwLog.debug(TAG, "isControlCenterVisible ", visibilityStatus);
        return visibilityStatus == CTRL_CENTER_VISIBLE;
    }

    /**
     * Callback this method to redraw CollaborationBgImageView.
     * CollaborationBgImageView will re-obtain the blurred map
     */
    private void invalidateBackground() {
        // Copying the static field to a local makes the null check and the lookup use the same
        // view.
        View mainView = sMainView;
        if (mainView == null) {
            HwLog.error(TAG, "sMainView is null.");
            return;
        }
        View cardRootBgView = mainView.findViewById(R.id.collaboration_card_bg);
        // Only a CollaborationBgImageView background is redrawn; a missing view or one of another
        // type is ignored.
        if (!(cardRootBgView instanceof CollaborationBgImageView)) {
            return;
        }
        HwLog.info(TAG, "do notifyBlurImage. invalidateBackground.");
        cardRootBgView.invalidate();
    }

    private void startContinuityService() {
        DevPluginManager.getInstance().startContinuityServiceThread();
    }

    private void stopContinuityService() {
        // Besides stopping the service, this dismisses the tips dialog, hides the super terminal
        // panel and dismisses the wear dialog, so none of them outlives the panel.
        DevPluginManager.getInstance().stopContinuityServiceThread();
        TipsDialogManager.getInstance().dismissDialog();
        SuperTerminalPanelUtil.hidePanelInThread(AppContextUtil.getPluginContext());
        WearDialogManager.getInstance().dismissDialog(AppContextUtil.getPluginContext());
    }
}
