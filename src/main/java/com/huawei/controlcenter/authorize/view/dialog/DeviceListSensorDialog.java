package com.huawei.controlcenter.authorize.view.dialog;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.authorize.presenter.DeviceBindDialogManager;
import com.huawei.controlcenter.authorize.view.category.DeviceAuthorizeCategory;
import com.huawei.controlcenter.authorize.view.category.NoDeviceAuthorizeCategory;
import com.huawei.controlcenter.authorize.view.category.NoDeviceViewHolder;
import com.huawei.controlcenter.base.presenter.TipBubbleViewManager;
import com.huawei.controlcenter.base.utils.SharedPreferencesUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.base.utils.WindowManagerUtil;
import com.huawei.controlcenter.base.view.FloatDeviceTipsWindow;
import com.huawei.controlcenter.base.view.sensor.AbstractListSensorDialog;
import com.huawei.controlcenter.broadcast.HomeKeyBroadcastManager;
import com.huawei.controlcenter.broadcast.KeyguardBroadcastManager;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.CollectionUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;

import java.util.Collections;
import java.util.List;

import ui.kit.view.progress.widget.ProgressBarView;

/**
 * Device list dialog
 *
 */
public class DeviceListSensorDialog extends AbstractListSensorDialog {
    /**
     * Also the key under which this dialog registers and removes its keyguard and home-key
     * callbacks.
     */
    private static final String TAG = DeviceListSensorDialog.class.getSimpleName();

    /**
     * Dialog displays devices list
     */
    private static final int DIALOG_MODE_DEVICE_LIST = 2;

    /**
     * Dialog displays no device tips
     */
    private static final int DIALOG_MODE_NO_DEVICE = 1;

    // Same instance is needed so that the delayed task can be removed again, here and when the list closes.
    public static final Runnable SHOW_NO_DEVICE_TASK = DeviceBindDialogManager::showNoDeviceDialog;

    /**
     * No device category
     */
    private NoDeviceAuthorizeCategory mNoDeviceAuthorizeCategory;

    /**
     * Device list category
     */
    private DeviceAuthorizeCategory mDeviceAuthorizeCategory;

    /**
     * Current dialog showing type
     */
    private int mDialogShowType;

    /**
     * Device searching progress bar
     */
    private ProgressBarView mHwProgressBar;

    /**
     * Cancel button
     */
    private TextView mCancelButton;

    /**
     * Tips icon, click it to show the tip bubble
     */
    private View mTipIconView;

    /**
     * After device found, popup bubble view manager
     */
    private TipBubbleViewManager mTipBubbleViewController;

    // after start to searching, 12s not found any device, show no device dialog.
    private static final long SEARCH_TIME = 12000L;

    // When dialog animation finish, show near device tips.
    private static final long ENTER_ANIMATION_END_TIME = 600L;

    /**
     * Set when a rotation animation starts and consumed (then reset) when it ends.
     */
    private boolean isHidePopupWindow = false;

    public DeviceListSensorDialog(Context context, boolean isTouchOutSide) {
        super(context, isTouchOutSide);
    }

    /**
     * show empty device content, hide scan device list content
     */
    private void showNoDeviceLayout() {
        getListLayout().setVisibility(GONE);
        getNoDeviceTipsLayout().setVisibility(VISIBLE);
    }

    /**
     * show scan device list content, hide empty device content
     */
    private void showDeviceListLayout() {
        getListLayout().setVisibility(VISIBLE);
        getNoDeviceTipsLayout().setVisibility(GONE);
    }

    /**
     * Returns early if the icon is already visible, so repeated posts are harmless. Showing the
     * icon narrows the progress bar's end margin to layout_padding_16; hideTipIconWithMargin
     * restores layout_margin_24.
     */
    private void showTipIconWithMargin() {
        if (mTipIconView.getVisibility() == VISIBLE) {
            return;
        }
        mTipIconView.setVisibility(VISIBLE);
        ViewGroup.LayoutParams lp = mHwProgressBar.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) lp;
            marginLayoutParams.setMarginEnd((int) getResources().getDimension(R.dimen.layout_padding_16));
            mHwProgressBar.setLayoutParams(marginLayoutParams);
        }
    }

    /**
     * This runs 600 ms after being posted, so the dialog may have been detached meanwhile; the
     * bubble is only shown while still attached.
     */
    private void showNearDeviceTipIfFirst() {
        if (mTipBubbleViewController != null && WindowManagerUtil.isViewGroupAttached(this)) {
            HwLog.info(TAG, "isFirstShowNeedEnableNearDeviceTip");
            mTipBubbleViewController.isFirstShowNeedEnableNearDeviceTip(getContext(), getHeadView());
        }
    }

    /**
     * On the main thread the bubble is hidden directly; from any other thread the hide is posted
     * to this view. Called before the controller exists, it only logs.
     */
    private void hideTip() {
        if (mTipBubbleViewController == null) {
            HwLog.error(TAG, "hideTip mTipBubbleViewController is null");
            return;
        }
        if (Looper.getMainLooper().isCurrentThread()) {
            mTipBubbleViewController.isHidePopupWindow();
            HwLog.debug(TAG, "hideTip currentThread is main");
        } else {
            post(() -> hidePopupWindow());
        }
    }

    private void hideTipIconView() {
        post(this::hideTipIconWithMargin);
    }

    private void initClickListener() {
        mTipIconView.setOnClickListener(this::onTipIconClick);
        mCancelButton.setOnClickListener(this::onCancelClick);
    }

    /**
     * Both categories must exist before refreshDialog, which reads mDeviceAuthorizeCategory. At
     * this point mTipBubbleViewController is still null, so the hideTip inside the first refresh
     * only logs.
     */
    private void initDeviceListCategory() {
        mDeviceAuthorizeCategory = new DeviceAuthorizeCategory();
        mNoDeviceAuthorizeCategory = new NoDeviceAuthorizeCategory();
        refreshDialog();
    }

    /**
     * Creates the manager only once; later calls keep the existing instance.
     */
    private void initTipBubbleViewManager() {
        if (mTipBubbleViewController == null) {
            mTipBubbleViewController = new TipBubbleViewManager(getContext(), NoDeviceViewHolder.getSearchDeviceTipsResId());
        }
    }

    private void initView() {
        TextView title = findViewById(R.id.device_dialog_title);
        UiUtil.adjustTextSize(title, R.dimen.device_dialog_title_size, 2.0F);
        mTipIconView = findViewById(R.id.device_tips);
        mHwProgressBar = findViewById(R.id.device_search_progress);
        mCancelButton = findViewById(R.id.cancel_button);
        getRecyclerView().setNestedScrollingEnabled(false);
    }

    /**
     * Assumes a non-null controller; only reached through hideTip, which checks it first.
     */
    private void hidePopupWindow() {
        mTipBubbleViewController.isHidePopupWindow();
    }

    /**
     * Switches between the two modes and drives the no-device timer. The timer is posted only when
     * entering no-device mode, so repeated refreshes while the list stays empty neither restart
     * nor duplicate it. It is removed when entering list mode or closing the list. mDialogShowType starts at 0,
     * so an empty first refresh also starts it. Example: empty at open, first device online 5 s
     * later, and the dialog is cancelled. If the list empties again, a fresh 12 s wait begins.
     * Threads refresh one at a time, so the layout posted last is the one for the list as it stands.
     */
    private synchronized void refreshDialog() {
        if (isNoDeviceFound()) {
            if (mDialogShowType != DIALOG_MODE_NO_DEVICE) {
                ThreadPoolManager.getBackgroundHandler().postDelayed(SHOW_NO_DEVICE_TASK, SEARCH_TIME);
            }
            mDialogShowType = DIALOG_MODE_NO_DEVICE;
            // Visibility changes go through the UI handler, whatever thread calls refreshDialog.
            ThreadPoolManager.getInstance().getUiHandler().post(this::showNoDeviceLayout);
            hideTipIconView();
            hideTip();
        } else {
            if (mDialogShowType != DIALOG_MODE_DEVICE_LIST) {
                ThreadPoolManager.getBackgroundHandler().removeCallbacks(SHOW_NO_DEVICE_TASK);
            }
            mDialogShowType = DIALOG_MODE_DEVICE_LIST;
            ThreadPoolManager.getInstance().getUiHandler().post(this::showDeviceListLayout);
            getCategoryListViewAdapter().updateCategoryListViewHolders(Collections.singletonList(mDeviceAuthorizeCategory));
            showTipIconView();
        }
    }

    /**
     * The near-device bubble waits 600 ms for the enter animation, and only when the stored
     * preference asks for it.
     */
    private void showTipIconView() {
        post(this::showTipIconWithMargin);
        if (SharedPreferencesUtil.isShowUserNeedEnableNearDeviceTip(getContext())) {
            postDelayed(this::showNearDeviceTipIfFirst, ENTER_ANIMATION_END_TIME);
        }
    }

    /**
     * Returns early if already hidden; the reverse of showTipIconWithMargin.
     */
    private void hideTipIconWithMargin() {
        if (mTipIconView.getVisibility() != VISIBLE) {
            return;
        }
        mTipIconView.setVisibility(GONE);
        ViewGroup.LayoutParams lp = mHwProgressBar.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) lp;
            marginLayoutParams.setMarginEnd((int) getResources().getDimension(R.dimen.layout_margin_24));
            mHwProgressBar.setLayoutParams(marginLayoutParams);
        }
    }

    private void onTipIconClick(View view) {
        if (mTipBubbleViewController != null) {
            HwLog.info(TAG, "showAndHideDelayBubbleTip");
            ReporterUtil.reportShowFloatTips(4);
            mTipBubbleViewController.showAndHideDelayBubbleTip(getContext(), getHeadView());
        }
    }

    /**
     * The floating tips window and the bubble are closed before the dialog itself is dismissed.
     */
    private void onCancelClick(View view) {
        FloatDeviceTipsWindow.dismiss();
        hideTip();
        DeviceBindDialogManager.dismissDeviceListDialog();
    }

    /**
     * device is offline
     *
     * @param device offline device
     */
    public void deviceOffline(Device device) {
        HwLog.info(TAG, "deviceOffline device:", device);
        mDeviceAuthorizeCategory.deviceOffline(device);
        refreshDialog();
    }

    /**
     * device is online
     *
     * @param device online device
     */
    public void deviceOnline(Device device) {
        HwLog.info(TAG, "deviceOnline device:", device);
        mDeviceAuthorizeCategory.deviceOnline(device);
        refreshDialog();
    }

    @Override
    protected int getBottomResourceId() {
        return R.layout.layout_device_list_bottom;
    }

    /**
     * Get max devices found count
     *
     * @return max count
     */
    public int getDeviceFoundMaxNum() {
        return mDeviceAuthorizeCategory.getDeviceFoundMaxNum();
    }

    @Override
    protected int getHeaderResourceId() {
        return R.layout.layout_device_list_header;
    }

    @Override
    protected void initCustomComponent() {
        initView();
        initClickListener();
        initDeviceListCategory();
        initTipBubbleViewManager();
    }

    /**
     * Is trying to create bond with any of devices
     *
     * @return true, is creating bond; false, not.
     */
    public boolean isBindingDevice() {
        return mDeviceAuthorizeCategory.isBindingDevice();
    }

    /**
     * No devices are found
     *
     * @return true, no; false, have.
     */
    public boolean isNoDeviceFound() {
        // A null or empty device list counts as "no device", as judged by CollectionUtil.isEmpty.
        return CollectionUtil.isEmpty(mDeviceAuthorizeCategory.getCategoryDevices());
    }

    /**
     * Only a key-up of back or home dismisses the dialog. The bubble is hidden for every key
     * event, down or up, and the event always reaches super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_HOME)
            && event.getAction() == KeyEvent.ACTION_UP) {
            HwLog.debug(TAG, "dispatchKeyEvent");
            DeviceBindDialogManager.dismissDeviceListDialog();
        }
        hideTip();
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        HwLog.debug(TAG, "onAttachedToWindow");
        // Locking the screen or pressing home dismisses through dismissDeviceBindDialog; both
        // callbacks are removed under the same TAG on detach.
        KeyguardBroadcastManager.getInstance().addCallback(TAG, (msg) -> DeviceBindDialogManager.dismissDeviceBindDialog());
        HomeKeyBroadcastManager.getInstance().addCallback(TAG, (msg) -> DeviceBindDialogManager.dismissDeviceBindDialog());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        KeyguardBroadcastManager.getInstance().removeCallback(TAG);
        HomeKeyBroadcastManager.getInstance().removeCallback(TAG);
    }

    @Override
    protected void onEnterAnimationStart() {
        super.onEnterAnimationStart();
        // Only when the adapter's first item has view type 1 is the first child stretched to
        // MATCH_PARENT; a missing RecyclerView or child skips it.
        if (getCategoryListViewAdapter().getItemViewType(0) == 1) {
            ViewGroup viewGroup = getRecyclerView();
            if (viewGroup == null) {
                return;
            }
            View childView = viewGroup.getChildAt(0);
            if (childView == null) {
                return;
            }
            ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            childView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onRotationAnimationEnd() {
        super.onRotationAnimationEnd();
        if (mTipBubbleViewController == null) {
            HwLog.error(TAG, "onRotationAnimationEnd# mTipBubbleViewController is null");
            return;
        }
        // Passes the state recorded at rotation start, then clears it so the next rotation starts
        // fresh.
        mTipBubbleViewController.updateNearDeviceTipPopupLocation(getContext(), getHeadView(), isHidePopupWindow);
        isHidePopupWindow = false;
    }

    @Override
    protected void onRotationAnimationStart() {
        super.onRotationAnimationStart();
        if (mTipBubbleViewController == null) {
            HwLog.error(TAG, "onRotationAnimationStart# mTipBubbleViewController is null");
            return;
        }
        // isHidePopupWindow hides the bubble and reports a flag that must survive until
        // onRotationAnimationEnd.
        isHidePopupWindow = mTipBubbleViewController.isHidePopupWindow();
    }

    @Override
    public void startExitAnimation(AnimatorListenerAdapter animatorListenerAdapter) {
        // Closes the floating tips window before the exit animation starts.
        FloatDeviceTipsWindow.dismiss();
        super.startExitAnimation(animatorListenerAdapter);
    }

    /**
     * update single device state.
     *
     * @param device      device to update state
     * @param continuityTask continuity task
     */
    public void updateItemStatus(Device device, ContinuityTask continuityTask) {
        mDeviceAuthorizeCategory.updateItemStatus(device, continuityTask);
        refreshDialog();
    }

    /**
     * update trusted device list.
     *
     * @param devices device list to update
     */
    public void updateTrustDevices(List<Device> devices) {
        // A null list is logged as size 0.
        HwLog.info(TAG, "updateTrustDevices devices.size:", devices != null ? devices.size() : 0);
        mDeviceAuthorizeCategory.updateTrustDevices(devices);
        refreshDialog();
    }
}
