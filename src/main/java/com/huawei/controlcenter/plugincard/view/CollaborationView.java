/*
 * Runs a control-center card that switches between a default searching layout, with a scanning
 * wave animation, and a list of nearby devices, and drives the header's hide-card button and
 * sub-page entry icon. In onFinishInflate the view binds itself to the CollaborationBusiness
 * singleton, which reports back through the IViewEventListener callbacks for system status, device
 * lists, task states, finished connections and card visibility. Those callbacks mostly post their
 * UI work to the view's message queue or the UI handler rather than touching views directly.
 * Device list handling is gated on the stored system status being ALL_READY, and the show-list and
 * show-default paths share one static lock. Two pairs of AnimatorSets, each cancelling its
 * partner, cross-fade the two layouts and fade the cancel button while sliding the entry icon's
 * end margin.
 */
package com.huawei.controlcenter.plugincard.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.animation.OscarAnimationHandler;
import com.huawei.controlcenter.base.constant.InterpolatorType;
import com.huawei.controlcenter.base.listener.IViewEventListener;
import com.huawei.controlcenter.base.model.ScanStatus;
import com.huawei.controlcenter.base.model.SystemStatus;
import com.huawei.controlcenter.base.presenter.SoundPlayer;
import com.huawei.controlcenter.base.utils.BlurUtil;
import com.huawei.controlcenter.base.utils.ContinuityServiceUtil;
import com.huawei.controlcenter.base.utils.InterpolatorUtil;
import com.huawei.controlcenter.base.utils.OldSceneUtil;
import com.huawei.controlcenter.base.utils.ResourceUtil;
import com.huawei.controlcenter.base.utils.SettingsConfigureUtil;
import com.huawei.controlcenter.base.utils.SharedPreferencesUtil;
import com.huawei.controlcenter.base.utils.SuperTerminalPanelUtil;
import com.huawei.controlcenter.base.utils.SystemStatUtil;
import com.huawei.controlcenter.base.utils.TipsDialogManager;
import com.huawei.controlcenter.base.utils.ToastUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.model.MsgCode;
import com.huawei.controlcenter.plugincard.presenter.CollaborationBusiness;
import com.huawei.controlcenter.plugincard.presenter.DevPluginManager;
import com.huawei.controlcenter.plugincard.presenter.GlobalDataManager;
import com.huawei.controlcenter.plugincard.presenter.WearDialogManager;
import com.huawei.controlcenter.plugincard.utils.PrivacyStatementUtil;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.CommonUtil;
import com.huawei.controlcenter.util.DisplayModeUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;

import java.util.List;

/**
 * Registers itself with the shared frame handler while scanning so the wave view is redrawn on
 * every animation frame.
 */
public class CollaborationView extends RelativeLayout
    implements IViewEventListener, OscarAnimationHandler.AnimationFrameCallback {
    private static final String TAG = CollaborationView.class.getSimpleName();

    /**
     * Names of system UI drawables that updateBackground resolves through ResourceUtil; which one
     * is used depends on the blur feature checks there.
     */
    private static final String SYSTEMUI_BACKGROUND_DRAWABLE_BLUR = "control_center_card_bg";

    private static final String SYSTEMUI_BACKGROUND_DRAWABLE_BLUR_2 = "qs_background_primary";

    private static final String SYSTEMUI_BACKGROUND_DRAWABLE_BLUR_PAD = "control_center_card_bg_big_pad";

    private static final String SYSTEMUI_BACKGROUND_DRAWABLE_NO_BLUR = "control_center_card_bg_no_blur";

    /**
     * Fade length in milliseconds for the cancel button; the icon margin slide below runs for 400
     * ms, so the fade ends earlier.
     */
    private static final long FADE_IN_DURATION = 250;

    private static final long ICON_MOVE_DURATION = 400;

    /**
     * Static, so every instance shares it; updateDeviceList and doBySystemStatChange hold it so
     * the empty-list check and the switch of layouts do not interleave.
     */
    private static final Object CONTROL_CENTER_LOCK = new Object();

    /**
     * Preference key that stays false until the card is first hidden; after that, hiding shows a
     * toast instead of the tips dialog.
     */
    private static final String TIPS_WINDOW_VIEW_FIRST_FLAG = "tips_window_view_flag";

    /**
     * Static and shared by all instances: holds the last non-empty scene passed to
     * onDeviceListChange and is read through getCurrentScene.
     */
    private static String sCurrentScene = "CATEGORY_DEFAULT";

    /**
     * Read from PrivacyStatementUtil in onFinishInflate; when true the cancel button is faded out
     * at init and showRecommendCancel returns without doing anything.
     */
    private boolean isDemoVersion = false;

    /**
     * Stays true until doFistProcessEnterView runs while the system status is ALL_READY; while it
     * is true each device list change posts another attempt.
     */
    private boolean isFirstProcessEnterView = true;

    /**
     * Size of the full list from the last onDeviceListChange, taken before the 12-item cap, and
     * used for the header margin and for restoring the card.
     */
    private int mDeviceListSize;

    private CollaborationBgImageView mCollaborationBgImageView;

    private CollaborationDefaultLayout mDefaultLayout;

    private ContentDevicesListView mDeviceListLayout;

    private CircleWaveAnimationView mWirelessWaveView;

    private LinearLayout mContinuityLayout;

    private ImageView mRecommendCancelView;

    private ImageView mSuperDeviceEnterView;

    private AnimatorSet mAppearCancelAnimator;

    private AnimatorSet mDisappearCancelAnimator;

    private final Context mContext;

    /**
     * The two cross-fade sets never run together: showDefaultView cancels the device-list set and
     * showDeviceListView cancels the default-layout set before starting their own.
     */
    private final AnimatorSet mShowDeviceListAnimator = new AnimatorSet();

    private final AnimatorSet mShowDefaultLayoutAnimator = new AnimatorSet();

    /**
     * Shared frame handler singleton; playScanningAnimation registers this view with it and
     * stopScanningAnimation removes it.
     */
    private final OscarAnimationHandler oscarAnimationHandler = OscarAnimationHandler.getInstance();

    private final View.OnClickListener mJumpSuperTerminalSubPageListener =
            view -> jumpToSuperTerminalSubPage(view);

    private final View.OnClickListener mCancelCardClickListener = view -> onCancelCardClick(view);

    /**
     * Volatile because the business callbacks can set or read it off the UI thread; it is null
     * until onFinishInflate, and callers that find it null only log and return.
     */
    private volatile CollaborationBusiness mAdapter;

    public CollaborationView(Context context) {
        this(context, null);
    }

    public CollaborationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollaborationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // Adds the card's child views to this layout; the findViewById lookups in onFinishInflate
        // expect the ids from this layout.
        RelativeLayout.inflate(context, R.layout.layout_collaboration_main, this);
    }

    /**
     * 获取当前场景
     *
     * @return 当前场景
     */
    public static String getCurrentScene() {
        return sCurrentScene;
    }

    @Override
    public boolean doAnimationFrame(long frameTimeNanos) {
        // Each frame forces the wave view to redraw so its scanning animation advances.
        mWirelessWaveView.invalidate();
        return true;
    }

    /**
     * 复位扫描状态并刷新默认页面。
     */
    private void resetScanAndRefreshDefault() {
        // Start action of the default layout's fade-out: the scan state is reset to NO_SCAN before
        // the default layout redraws, so it does not show a stale scanning state.
        GlobalDataManager.setCurScanState(ScanStatus.NO_SCAN);
        mDefaultLayout.refreshDefaultLayout();
    }

    private void hideDefaultLayout() {
        mDefaultLayout.setVisibility(GONE);
    }

    private void prepareShowContinuityLayout() {
        // Alpha is set to 0 before making it visible so the fade-in starts from transparent
        // instead of flashing; the cancel button is hidden because it only belongs to the default
        // layout.
        mContinuityLayout.setAlpha(0);
        mContinuityLayout.setVisibility(VISIBLE);
        hideRecommendCancel();
    }

    private void finishShowContinuityLayout() {
        mContinuityLayout.setAlpha(1);
    }

    /**
     * 获取浮动卡片高度
     *
     * @return 浮动卡片高度
     */
    public int getFloatViewHeight() {
        // Returns the content height plus the header height. For example, outside the old scene
        // with a 200 px card and a 40 px header, the content height is 160 and this returns 200;
        // with no context it returns 0.
        Context context = getContext();
        if (context == null) {
            HwLog.error(TAG, "context is null");
            return 0;
        }
        Resources resources = context.getResources();
        return (int) (getCalcCollaborationHeight()
                + resources.getDimension(R.dimen.collaboration_header_height));
    }

    private void applyBackgroundDrawable(Drawable drawable) {
        mCollaborationBgImageView.setBackground(drawable);
    }

    /**
     * 刷新界面设置，颜色和字体大小
     */
    public void invalidateUi() {
        // Re-reads the title text, colors and background from current resources; it is posted from
        // attach and configuration changes so it runs after those events finish.
        HwLog.info(TAG, "invalidateUi begin");
        setPanelColorAndFont();
        updateBackground();
        invalidate();
    }

    /**
     * 乐声音频切换场景
     *
     * @param device 设备
     * @return 是否为乐声音频切换场景。
     */
    public boolean isMusicSwitchScene(Device device) {
        // Returns false whenever local music is already playing. Otherwise type codes 00A and 082
        // return true, 09C returns true only while the device screen is off, and any other type
        // returns false; a null device type throws from the string switch.
        if (SystemStatUtil.isMusicActive(AppContextUtil.getContext())) {
            HwLog.info(TAG, "device music is active, no need show tips.");
            return false;
        }
        String deviceType = device.getDeviceType();
        switch (deviceType) {
            case "00A":
            case "082":
                return true;
            case "09C":
                return !device.isScreenOn();
            default:
                return false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        HwLog.debug(TAG, "onAttached:", this);
        // Both tasks go onto the same message queue, so the UI refresh runs before the adapter's
        // initState.
        post(this::invalidateUi);

        if (mAdapter == null) {
            HwLog.error(TAG, "onAttached adapter is null");
            return;
        }
        post(mAdapter::initState);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HwLog.debug(TAG, "onConfChg");
        post(this::invalidateUi);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        HwLog.info(TAG, "onDetached:", this);
        // Stops scanning so this view stops receiving frame callbacks once it leaves the window.
        stopScanningAnimation();
    }

    @Override
    public void onDeviceListChange(String scene, List<Device> newList) {
        // Empty scenes and any system status other than ALL_READY are ignored, so neither the
        // device list nor the stored scene changes in those cases.
        if (TextUtils.isEmpty(scene)) {
            HwLog.warn(TAG, "on device list change empty scene");
            return;
        }
        SystemStatus sysStat = GlobalDataManager.getCurSystemStatus();
        HwLog.info(TAG, "System status change.sysStat:", sysStat);
        if (!SystemStatus.ALL_READY.equals(sysStat)) {
            HwLog.info(TAG, "The system status is not ready.");
            return;
        }
        // Recorded before the list is capped, so with 15 devices this is 15 while only 12 are
        // shown.
        mDeviceListSize = newList.size();
        HwLog.debug(TAG, "onDeviceListChange mDeviceListSize: ", mDeviceListSize);
        // Restoring the card and the first-entry header setup both read mDeviceListSize, which has
        // been updated just above.
        ThreadPoolManager.getInstance().getUiHandler().post(
                () -> restoreSuperTerminalCardIfNeeded());
        if (isFirstProcessEnterView) {
            post(() -> onFirstEnterViewProcess());
        }
        setCurrentScene(scene);
        // Keeps the reported minimum and maximum device counts; for example, a stored minimum of 3
        // and a new list of 1 lowers the minimum to 1.
        if (mDeviceListSize > ReporterUtil.getMaxDeviceCount()) {
            ReporterUtil.setMaxDeviceCount(mDeviceListSize);
        }
        if (mDeviceListSize < ReporterUtil.getMinDeviceCount()) {
            ReporterUtil.setMinDeviceCount(mDeviceListSize);
        }
        ReporterUtil.setCurDeviceCount(mDeviceListSize);
        // subList is a view backed by newList, so the caller must not structurally change newList
        // before the posted refresh reads it.
        List<Device> maxNum = newList.subList(0,
                Math.min(newList.size(), 12));
        post(() -> refreshDeviceList(maxNum));
    }

    @Override
    public void onDeviceStateChange(List<ContinuityTask> continuityTaskList, int taskState) {
        // State changes are dropped when there is no device list view, since
        // dispatchDeviceStateChange dereferences it.
        if (mDeviceListLayout != null) {
            post(() -> dispatchDeviceStateChange(continuityTaskList, taskState));
        }
    }

    @Override
    protected void onFinishInflate() {
        // The order matters: views are looked up first, then heights, colors, background and
        // animators are set up (the animators need the cancel button and entry icon), and the
        // adapter is bound last so its callbacks find the views ready.
        super.onFinishInflate();
        HwLog.debug(TAG, "onFinishInflate start");
        isFirstProcessEnterView = true;
        mCollaborationBgImageView = findViewById(R.id.collaboration_card_bg);
        mWirelessWaveView = findViewById(R.id.ic_wireless_wave);
        mDefaultLayout = findViewById(R.id.collaboration_default_content);
        mContinuityLayout = findViewById(R.id.collaboration_device_list);
        if (mContinuityLayout != null) {
            mDeviceListLayout = mContinuityLayout.findViewById(R.id.listview_content_user_list);
        }
        mSuperDeviceEnterView = findViewById(R.id.collaboration_super_device_enter);
        if (mSuperDeviceEnterView != null) {
            // Label priority is the same here as for the cancel button and title: smart
            // collaboration first, then the device-plus variant, else the default text.
            int superDeviceEnterContentResId = UiUtil.isDisplaySmartCollaboration()
                    ? R.string.accessibility_collabration_page
                    : UiUtil.isDisplayDevicePlus()
                            ? R.string.accessibility_super_terminal_page_oversea
                            : R.string.accessibility_super_terminal_page;
            mSuperDeviceEnterView.setContentDescription(
                    getResources().getString(superDeviceEnterContentResId));
            // With the radar page disabled the entry icon is hidden and gets no click listener, so
            // it cannot open the sub-page.
            if (DisplayModeUtil.disableRadarPage()) {
                mSuperDeviceEnterView.setVisibility(GONE);
            } else {
                mSuperDeviceEnterView.setOnClickListener(mJumpSuperTerminalSubPageListener);
            }
        }
        mRecommendCancelView = findViewById(R.id.collaboration_recommend_cancel);
        if (mRecommendCancelView != null) {
            int recommendCancelContentResId = UiUtil.isDisplaySmartCollaboration()
                    ? R.string.super_ternimal_hide_card
                    : UiUtil.isDisplayDevicePlus()
                            ? R.string.collaboration_hide_card_oversea
                            : R.string.collaboration_hide_card;
            mRecommendCancelView.setContentDescription(
                    getResources().getString(recommendCancelContentResId));
            mRecommendCancelView.setOnClickListener(mCancelCardClickListener);
        }
        // Both content layouts get the content height, while the background and the wave view get
        // the full height including the header.
        int collaboration = getCalcCollaborationHeight();
        setLayoutHeight(mDefaultLayout, collaboration);
        setLayoutHeight(mContinuityLayout, collaboration);
        setLayoutHeight(mCollaborationBgImageView, getFloatViewHeight());
        setLayoutHeight(mWirelessWaveView, getFloatViewHeight());
        isDemoVersion = PrivacyStatementUtil.isDemoVersion();
        setPanelColorAndFont();
        updateBackground();
        initAnimator();
        mAdapter = CollaborationBusiness.getInstance();
        mAdapter.initCollaborationBusiness(this, 1);
        HwLog.debug(TAG, "onFinishInflate end");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Centers the wave horizontally on the default layout and vertically on its finding icon;
        // getWidth reflects the last layout pass, so it is 0 until the view has been laid out.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mWirelessWaveView == null || mDefaultLayout == null) {
            return;
        }
        mWirelessWaveView.updateCenterPoint(mDefaultLayout.getWidth() / 2f,
                mDefaultLayout.getFindingIconCenterPointY());
    }

    @Override
    public void onProcessDone(Device device, ContinuityTask task, int action) {
        // A null device is ignored; for a non-null device the audio toast, connect sound, camera
        // toast and printer dismissal are checked in that order.
        if (device == null) {
            HwLog.warn(TAG, "device is null");
            return;
        }

        HwLog.debug(TAG, "onProcessDone. device", device.getMaskedId());

        // 乐声音频需要弹toast
        if (isMusicSwitchScene(device)) {
            // Replaces the literal %s with the device name instead of using String.format.
            String toastMsg = getContext().getString(R.string.super_terminal_tips_collaborated_audio)
                    .replace("%s", device.getDeviceName());
            showToastInView(getContext(), toastMsg);
        }

        // 音效播放
        SoundPlayer.getInstance().playInThread(mContext, SoundPlayer.SoundType.CONNECTED);

        // 分布式相机连接成功提示
        if ("DistributedCamera".equals(task.getServiceType())) {
            String toastMsg = getContext().getString(R.string.camera_connect_success_tips)
                    .replace("%s", device.getDeviceName());
            showToastInView(getContext(), toastMsg);
        }

        // 打印机连接成功后需要关闭控制中心下拉面板
        if ("Printer".equals(task.getServiceType())) {
            // Posted so that dismissing the panel happens on the view's thread after this callback
            // returns.
            post(DevPluginManager::dismissPanel);
        }
    }

    @Override
    public void onSuperTerminalCardVisibleChange(boolean isVisible) {
        HwLog.debug(TAG, "onSuperTerminalCardVisibleListener isVisible ", isVisible);
        // Posted to the UI handler because showing or hiding the card changes settings and
        // notifies the plugin list.
        ThreadPoolManager.getInstance().getUiHandler().post(
                () -> applySuperTerminalCardVisible(isVisible));
    }

    @Override
    public synchronized void onSystemStatChange() {
        if (mAdapter == null) {
            HwLog.error(TAG, "onStateChange adapter is null");
            return;
        }
        SystemStatus sysStat = SystemStatUtil.getGlobalSysStage();
        GlobalDataManager.setCurSystemStatus(sysStat);
        HwLog.info(TAG, "System status change.sysStat:", sysStat);
        ReporterUtil.reportContinuityAbilityStatus(sysStat.getValue());
        if (SystemStatus.ALL_READY.equals(sysStat)) {
            mAdapter.doSubscribe();
        } else {
            post(() -> clearDeviceList());
            mAdapter.doUnsubscribe();
        }
        post(() -> doBySystemStatChange());
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Becoming visible with an adapter re-checks the system status; every other case,
        // including visible with no adapter yet, stops the scanning animation.
        super.onVisibilityChanged(changedView, visibility);
        HwLog.debug(TAG, "onVisibilityChanged mAdapter:" + mAdapter, "visibility:", visibility);
        if (visibility == VISIBLE && mAdapter != null) {
            mAdapter.checkSystemStat();
        } else {
            stopScanningAnimation();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // The entry icon is exposed to accessibility only while the window has focus; otherwise it
        // and its children are hidden from accessibility services.
        super.onWindowFocusChanged(hasWindowFocus);
        if (mSuperDeviceEnterView == null) {
            HwLog.error(TAG, "onWindowFocusChanged: mSuperDeviceEnterView = null!");
            return;
        }
        if (hasWindowFocus) {
            mSuperDeviceEnterView.setImportantForAccessibility(
                IMPORTANT_FOR_ACCESSIBILITY_YES);
        } else {
            mSuperDeviceEnterView.setImportantForAccessibility(
                IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    /**
     * 播放扫描动画
     */
    public void playScanningAnimation() {
        // Does nothing unless the default layout is visible and no scan is already playing, so
        // repeated calls do not re-register the frame callback.
        if (mDefaultLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        if (mWirelessWaveView.isPlayScanning()) {
            return;
        }
        // Clears the shared handler's callbacks before registering this view with a delay of 0, so
        // frames start right away.
        oscarAnimationHandler.removeAllCallback();
        oscarAnimationHandler.addAnimationFrameCallback(this, 0);
        mWirelessWaveView.playScanningAnimation();
        mWirelessWaveView.setVisibility(VISIBLE);
    }

    @Override
    public void showToast(int msgCode) {
        // Persistent-state message codes are not shown as toasts; any other code is mapped to text
        // by ToastUtil.
        if (MsgCode.MSG_PERSISTENT_STATES.contains(msgCode)) {
            HwLog.debug(TAG, "do not show persistent states.msgCode:", msgCode);
            return;
        }
        showToastInView(getContext(), ToastUtil.getToast(msgCode));
    }

    /**
     * 停止扫描动画
     */
    public void stopScanningAnimation() {
        // A no-op unless a scan is playing. The wave is set INVISIBLE rather than GONE, so it
        // keeps its place in the layout.
        if (!mWirelessWaveView.isPlayScanning()) {
            return;
        }
        oscarAnimationHandler.removeCallback(this);
        mWirelessWaveView.stopScanningAnimation();
        mWirelessWaveView.setVisibility(INVISIBLE);
        oscarAnimationHandler.removeAllCallback();
    }

    private void applyAppearAnimatorValue(ValueAnimator valueAnimator) {
        // Update listener of the margin animator in mDisappearCancelAnimator: each frame writes
        // the animated int as the entry icon's end margin, but only when its layout params support
        // margins.
        if (mSuperDeviceEnterView == null) {
            HwLog.error(TAG, "initAppearCancelAnimator error. mSuperDeviceEnterView is null.");
            return;
        }
        ViewGroup.LayoutParams layoutParams = mSuperDeviceEnterView.getLayoutParams();
        if (layoutParams instanceof MarginLayoutParams) {
            MarginLayoutParams refreshLayoutParams = (MarginLayoutParams) layoutParams;
            refreshLayoutParams.setMarginEnd((Integer) valueAnimator.getAnimatedValue());
            mSuperDeviceEnterView.setLayoutParams(refreshLayoutParams);
        }
    }

    private void applyDisappearAnimatorValue(ValueAnimator valueAnimator) {
        // Update listener of the margin animator in mAppearCancelAnimator; it does the same margin
        // write as applyAppearAnimatorValue.
        if (mSuperDeviceEnterView == null) {
            HwLog.error(TAG, "initDisappearCancelAnimator error. mSuperDeviceEnterView is null.");
            return;
        }
        ViewGroup.LayoutParams layoutParams = mSuperDeviceEnterView.getLayoutParams();
        if (layoutParams instanceof MarginLayoutParams) {
            MarginLayoutParams refreshLayoutParams = (MarginLayoutParams) layoutParams;
            refreshLayoutParams.setMarginEnd((Integer) valueAnimator.getAnimatedValue());
            mSuperDeviceEnterView.setLayoutParams(refreshLayoutParams);
        }
    }

    private void doBySystemStatChange() {
        // The default layout is shown only when the device list view exists and is empty, so a
        // status change does not hide devices that are still listed.
        synchronized (CONTROL_CENTER_LOCK) {
            if (mDeviceListLayout != null && mDeviceListLayout.isEmpty()) {
                showDefaultView();
                mDefaultLayout.doBySystemStatChange();
            }
        }
    }

    private void doFistProcessEnterView(int deviceListSize) {
        // Sets up the header once per view on the first device list that arrives while the system
        // is ready.
        if (!isFirstProcessEnterView) {
            HwLog.error(TAG, "not mIsFirstProcessEnterView is false");
            return;
        }
        if (mRecommendCancelView == null || mSuperDeviceEnterView == null) {
            HwLog.error(TAG, "doFistProcessEnterView: view is null");
            return;
        }
        SystemStatus sysStat = GlobalDataManager.getCurSystemStatus();
        HwLog.info(TAG, "doFistProcessEnterView: deviceListSize = " + deviceListSize
                        + " , sysStat = " + sysStat);
        int marginEnd;
        // While not ready, both header controls are shown but the flag stays true, so the next
        // device list change tries again.
        if (!SystemStatus.ALL_READY.equals(sysStat)) {
            mRecommendCancelView.setVisibility(VISIBLE);
            if (!DisplayModeUtil.disableRadarPage()) {
                mSuperDeviceEnterView.setVisibility(VISIBLE);
            }
        } else {
            // The icon's end margin leaves room for the cancel button only when there are no
            // devices. For example, with a header margin of 16, an icon margin of 8 and an image
            // width of 24, the margin is 16 with devices and 48 without.
            if (deviceListSize > 0) {
                mRecommendCancelView.setVisibility(GONE);
                marginEnd = getResources().getDimensionPixelSize(
                        R.dimen.collaboration_header_margin);
            } else {
                mRecommendCancelView.setVisibility(VISIBLE);
                marginEnd = getResources().getDimensionPixelSize(
                        R.dimen.collaboration_header_icon_margin)
                        + getResources().getDimensionPixelSize(
                        R.dimen.collaboration_header_image_width)
                        + getResources().getDimensionPixelSize(
                        R.dimen.collaboration_header_margin);
            }
            ViewGroup.LayoutParams layoutParams = mSuperDeviceEnterView.getLayoutParams();
            if (layoutParams instanceof MarginLayoutParams) {
                MarginLayoutParams refreshLayoutParams = (MarginLayoutParams) layoutParams;
                refreshLayoutParams.setMarginEnd(marginEnd);
                mSuperDeviceEnterView.setLayoutParams(refreshLayoutParams);
            }
            if (!DisplayModeUtil.disableRadarPage()) {
                mSuperDeviceEnterView.setVisibility(VISIBLE);
            }
            // Cleared only in the ready branch, which is the only branch that sets the margin.
            isFirstProcessEnterView = false;
        }
    }

    private void jumpToSuperTerminalSubPage(View view) {
        // If the sub-panel is already showing, the click is ignored, so repeated taps do not open
        // it twice.
        if (DevPluginManager.isSubPanelShowing()) {
            HwLog.info(TAG, "show super terminal panel return");
            return;
        }
        WearDialogManager.getInstance().setWearDialog(getContext());
        // Opens the panel on a background thread, marks the sub-panel as shown, broadcasts a
        // wear-device refresh and then starts device discovery on a pool thread.
        SuperTerminalPanelUtil.openPanelInThread(getContext());
        ReporterUtil.reportOpenGalaxy();
        DevPluginManager.showSubPanel();
        getContext().sendBroadcast(new Intent("ACTION_REFRESH_WEAR_DEVICE"));
        ThreadPoolManager.getInstance().executeRunnable(
                () -> ContinuityServiceUtil.deviceDiscoverOperation(1));
    }

    private ObjectAnimator getAlphaAnimator(View view, float from,
                                            float to, Runnable startFunc, Runnable endFunc) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", from, to);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (startFunc != null) {
                    startFunc.run();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (endFunc != null) {
                    endFunc.run();
                }
            }
        });
        objectAnimator.setDuration(300);
        objectAnimator.setInterpolator(new LinearInterpolator());
        return objectAnimator;
    }

    private int getCalcCollaborationHeight() {
        // Outside the old scene the content height is the card height minus the header height. In
        // the old scene it is the sum of the item margins, paddings and picture size plus one line
        // each in the regular and medium fonts at the content text size.
        Context context = getContext();
        int total = 0;
        if (context == null) {
            HwLog.error(TAG, "context is null");
            return total;
        }
        if (!OldSceneUtil.isOldScene(AppContextUtil.getHiPlayContext())) {
            Resources resources = context.getResources();
            return (int) (resources.getDimension(R.dimen.collaboration_card_height)
                    - resources.getDimension(R.dimen.collaboration_header_height));
        }
        Resources resources = context.getResources();
        float deviceItemPicTotalSize = resources.getDimension(
                R.dimen.device_item_pic_total_size);
        float deviceMarginTop = resources.getDimension(R.dimen.collaboration_device_margin_top);
        float namePaddingTop = resources.getDimension(R.dimen.collaboration_name_padding_top);
        float namePaddingBottom = resources.getDimension(R.dimen.collaboration_name_padding_bottom);
        float deviceMarginBottom = resources.getDimension(
                R.dimen.collaboration_device_margin_bottom);
        // For example, margins and paddings of 8, 4, 4 and 8 with a 48 px picture give 72; adding
        // text heights of 19 and 20 gives a total of 111.
        float sizeInNameTv = deviceMarginTop + deviceItemPicTotalSize + namePaddingTop
                + namePaddingBottom + deviceMarginBottom;

        int targetReslr = OldSceneUtil.getContentTextViewSizeResId(context);
        float textHeightReg = getTextHeight(resources, R.string.emui_text_font_family_regular,
                targetReslr);
        float textHeightMedium = getTextHeight(resources, R.string.emui_text_font_family_medium,
                targetReslr);
        total = (int) (sizeInNameTv + textHeightReg + textHeightMedium);
        HwLog.debug(TAG, "calc height", sizeInNameTv, textHeightReg, textHeightMedium, "total",
                total);
        return total;
    }

    private float getTextHeight(Resources resources, int fontFamilyId, int textSizeId) {
        // Returns descent minus ascent; ascent is negative, so an ascent of -15 and a descent of 4
        // give 19 px, the line height without leading.
        Paint paint = new Paint();
        paint.setTypeface(Typeface.create(resources.getString(fontFamilyId), Typeface.NORMAL));
        paint.setTextSize(resources.getDimension(textSizeId));
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return fontMetrics.descent - fontMetrics.ascent;
    }

    private void onCancelCardClick(View v) {
        // Passes true so the hide is reported as coming from the cancel button.
        HwLog.info(TAG, "do click. hide super terminal card.");
        hideSuperTerminalCard(true);
    }

    /**
     * 隐藏推荐取消
     */
    private void hideRecommendCancel() {
        // A running appear animation is cancelled; the method then stops if a disappear is already
        // running or the button is not visible, so the fade-out never restarts.
        if (mAppearCancelAnimator.isRunning()) {
            mAppearCancelAnimator.cancel();
        }
        if (mDisappearCancelAnimator.isRunning()) {
            return;
        }
        if (mRecommendCancelView.getVisibility() != VISIBLE) {
            return;
        }
        mDisappearCancelAnimator.start();
    }

    private void hideSuperTerminalCard(boolean isFromCancelBtn) {
        // With an empty list the card's close status is written false; with devices the
        // control-center visibility is written false. Either way the plugin at position 0 is
        // removed before the tips or toast.
        if (mDeviceListLayout != null && mDeviceListLayout.isEmpty()) {
            SettingsConfigureUtil.setSuperTerminalCloseStatus(AppContextUtil.getContext(), false);
        } else {
            SettingsConfigureUtil.setCtrlCenterVisibleStatus(AppContextUtil.getContext(), false);
        }
        DevPluginManager.notifyPluginItemRemoved(0, null);
        showFirstOpTipsOrDialog(isFromCancelBtn);
    }

    private void initAnimator() {
        // Both sets must be built before hideRecommendCancel runs, because it checks whether each
        // one is running.
        initAppearCancelAnimator();
        initDisappearCancelAnimator();
        if (isDemoVersion) {
            hideRecommendCancel();
        }
    }

    private void initAppearCancelAnimator() {
        // Builds mDisappearCancelAnimator: the icon's end margin shrinks from icon margin plus
        // image width plus header margin down to the header margin while the cancel button fades
        // from 1 to 0. With the radar page disabled only the fade runs, since the icon is hidden.
        mDisappearCancelAnimator = new AnimatorSet();
        final ValueAnimator marginAnimator = ValueAnimator.ofInt(
                getResources().getDimensionPixelSize(R.dimen.collaboration_header_icon_margin)
                        + getResources().getDimensionPixelSize(
                                R.dimen.collaboration_header_image_width)
                        + getResources().getDimensionPixelSize(R.dimen.collaboration_header_margin),
                getResources().getDimensionPixelSize(R.dimen.collaboration_header_margin));
        marginAnimator.setDuration(ICON_MOVE_DURATION);
        marginAnimator.setInterpolator(InterpolatorUtil.getInterpolator(
                        getContext(), InterpolatorType.FRICTION_CURVE));
        marginAnimator.addUpdateListener(valueAnimator -> applyAppearAnimatorValue(valueAnimator));

        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(
                mRecommendCancelView, "alpha", 1, 0);
        alphaAnimator.setDuration(FADE_IN_DURATION);
        alphaAnimator.setInterpolator(InterpolatorUtil.getInterpolator(
                getContext(), InterpolatorType.FRICTION_CURVE));
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Ends GONE so the hidden button takes no space in the header.
                mRecommendCancelView.setAlpha(0);
                mRecommendCancelView.setVisibility(GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                mRecommendCancelView.setAlpha(1);
                mRecommendCancelView.setVisibility(VISIBLE);
            }
        });
        if (DisplayModeUtil.disableRadarPage()) {
            mDisappearCancelAnimator.play(alphaAnimator);
        } else {
            mDisappearCancelAnimator.play(marginAnimator).with(alphaAnimator);
        }
    }

    private void initDisappearCancelAnimator() {
        // Builds mAppearCancelAnimator, the reverse of the set above: the margin grows back to
        // make room, and the button fades from 0 to 1 after a 150 ms start delay.
        mAppearCancelAnimator = new AnimatorSet();
        final ValueAnimator marginAnimator = ValueAnimator.ofInt(
                getResources().getDimensionPixelSize(R.dimen.collaboration_header_margin),
                getResources().getDimensionPixelSize(R.dimen.collaboration_header_icon_margin)
                        + getResources().getDimensionPixelSize(
                                R.dimen.collaboration_header_image_width)
                        + getResources().getDimensionPixelSize(R.dimen.collaboration_header_margin));
        marginAnimator.setDuration(ICON_MOVE_DURATION);
        marginAnimator.setInterpolator(InterpolatorUtil.getInterpolator(
                getContext(), InterpolatorType.FRICTION_CURVE));
        marginAnimator.addUpdateListener(
                valueAnimator -> applyDisappearAnimatorValue(valueAnimator));

        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(
                mRecommendCancelView, "alpha", 0, 1);
        alphaAnimator.setDuration(FADE_IN_DURATION);
        alphaAnimator.setStartDelay(150);
        alphaAnimator.setInterpolator(InterpolatorUtil.getInterpolator(
                getContext(), InterpolatorType.FRICTION_CURVE));
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRecommendCancelView.setAlpha(1);
                mRecommendCancelView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // The button is made visible at alpha 0 so the fade-in does not flash it fully
                // opaque first.
                mRecommendCancelView.setAlpha(0);
                mRecommendCancelView.setVisibility(VISIBLE);
            }
        });
        if (DisplayModeUtil.disableRadarPage()) {
            mAppearCancelAnimator.play(alphaAnimator);
        } else {
            mAppearCancelAnimator.play(marginAnimator).with(alphaAnimator);
        }
    }

    private boolean isShowSuperTerminalCard() {
        // Returns true only when the stored close status equals 0.
        int superTerminalStatus = SettingsConfigureUtil.getSuperTerminalCloseStatus(
                AppContextUtil.getContext());
        HwLog.debug(TAG, "isShowSuperTerminalCard ", superTerminalStatus);
        return superTerminalStatus == 0;
    }

    private void onFirstEnterViewProcess() {
        doFistProcessEnterView(mDeviceListSize);
    }

    private void refreshDeviceList(List<Device> maxNum) {
        updateDeviceList(maxNum);
    }

    private void dispatchDeviceStateChange(
            List<ContinuityTask> continuityTaskList, int taskState) {
        mDeviceListLayout.onDeviceStateChange(continuityTaskList, taskState);
    }

    private void restoreSuperTerminalCardIfNeeded() {
        // With devices present and a stored status of 0, the card is marked shown and re-inserted
        // at plugin position 0.
        if (mDeviceListSize > 0 && isShowSuperTerminalCard()) {
            SettingsConfigureUtil.setSuperTerminalCloseStatus(AppContextUtil.getContext(), true);
            DevPluginManager.notifyPluginItemInserted(0, null);
        }
    }

    private void applySuperTerminalCardVisible(boolean isVisible) {
        if (isVisible) {
            showSuperTerminalCard();
        } else {
            hideSuperTerminalCard(false);
        }
    }

    private static void setCurrentScene(String currentScene) {
        CollaborationView.sCurrentScene = currentScene;
    }

    private void setLayoutHeight(View view, int height) {
        // Only views with ConstraintLayout params are resized; a null view is logged, and other
        // parameter types are left unchanged without a log.
        if (view == null) {
            HwLog.error(TAG, "view is null.");
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        HwLog.debug(TAG, "setLayoutHeight start:", layoutParams);
        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams refreshLayoutParams =
                    (ConstraintLayout.LayoutParams) layoutParams;
            refreshLayoutParams.height = height;
            HwLog.debug(TAG, "setLayoutHeight end, height:", height);
            view.setLayoutParams(refreshLayoutParams);
        }
    }

    /**
     * 设置文字颜色和字体大小
     */
    private void setPanelColorAndFont() {
        // The title text uses the same priority as the content descriptions; colors come from
        // theme attributes, and the text size is set through setTextSizeUnchanged with the
        // old-scene title size.
        final Context hiPlayContext = AppContextUtil.getContext();
        final TextView textView = findViewById(R.id.collaboration_title);
        int collaborationTitleStrId = UiUtil.isDisplaySmartCollaboration()
                ? R.string.collaboration_header
                : UiUtil.isDisplayDevicePlus()
                        ? R.string.control_center_super_terminal_oversea
                        : R.string.control_center_super_terminal;
        textView.setText(getContext().getString(collaborationTitleStrId));
        UiUtil.fillTextViewColor(hiPlayContext, textView, android.R.attr.textColorPrimary);
        UiUtil.setTextSizeUnchanged(textView,
                OldSceneUtil.getTitleTextViewSizeResId(hiPlayContext));

        UiUtil.fillImageColor(hiPlayContext, mRecommendCancelView, android.R.attr.colorPrimary);
        UiUtil.fillImageColor(hiPlayContext, mSuperDeviceEnterView, android.R.attr.colorPrimary);
    }

    /**
     * 显示默认视图。
     */
    private void showDefaultView() {
        HwLog.info(TAG, "do showDefaultView.");
        // Needs both layouts; if either is missing it logs and neither cross-fade is started.
        if (mContinuityLayout == null || mDefaultLayout == null) {
            HwLog.error(TAG, "showDefaultView failed.", mContinuityLayout == null,
                    mDefaultLayout == null);
            return;
        }
        // Cancelling the opposite cross-fade first runs its end actions, which can hide the device
        // list or the default layout, before this fade starts.
        if (mShowDeviceListAnimator.isRunning()) {
            mShowDeviceListAnimator.cancel();
        }
        if (mShowDefaultLayoutAnimator.isRunning()) {
            return;
        }
        // If the default layout is already fully shown, there is nothing to fade, so only the
        // device list is hidden, the default layout is refreshed and the cancel button is brought
        // back.
        boolean isAlreadyShown = mDefaultLayout.getVisibility() == VISIBLE
                && CommonUtil.equals(mDefaultLayout.getAlpha(), 1);
        if (isAlreadyShown) {
            mContinuityLayout.setVisibility(GONE);
            mDefaultLayout.refreshDefaultLayout();
            showRecommendCancel();
            return;
        }

        // Fades the default layout in from 0 to 1 while the device list fades out and then becomes
        // GONE.
        ObjectAnimator showItemAnimator = getAlphaAnimator(mDefaultLayout, 0, 1,
                () -> prepareShowDefaultLayout(), () -> finishShowDefaultLayout());
        ObjectAnimator hideAnimator = getAlphaAnimator(mContinuityLayout, 1, 0,
                null, () -> hideContinuityLayout());
        mShowDefaultLayoutAnimator.playTogether(showItemAnimator, hideAnimator);
        mShowDefaultLayoutAnimator.start();
    }

    /**
     * 显示设备列表视图。
     */
    private void showDeviceListView() {
        HwLog.info(TAG, "do showDeviceListView.");
        // Mirror of showDefaultView with the two layouts swapped.
        if (mContinuityLayout == null || mDefaultLayout == null) {
            HwLog.error(TAG, "showDeviceListView failed.", mContinuityLayout == null,
                    mDefaultLayout == null);
            return;
        }
        if (mShowDefaultLayoutAnimator.isRunning()) {
            mShowDefaultLayoutAnimator.cancel();
        }
        if (mShowDeviceListAnimator.isRunning()) {
            return;
        }
        boolean isAlreadyShown = mContinuityLayout.getVisibility() == VISIBLE
                && CommonUtil.equals(mContinuityLayout.getAlpha(), 1);
        // If the device list is already fully shown, the default layout is hidden directly and its
        // scan state is reset, without running an animation.
        if (isAlreadyShown) {
            mDefaultLayout.setVisibility(GONE);
            hideRecommendCancel();
            GlobalDataManager.setCurScanState(ScanStatus.NO_SCAN);
            mDefaultLayout.refreshDefaultLayout();
            return;
        }

        ObjectAnimator showItemAnimator = getAlphaAnimator(mContinuityLayout, 0, 1,
                () -> prepareShowContinuityLayout(), () -> finishShowContinuityLayout());
        // The start action resets the scan state and refreshes the default layout as it begins
        // fading out; the end action hides it.
        ObjectAnimator hideAnimator = getAlphaAnimator(mDefaultLayout, 1, 0,
                () -> resetScanAndRefreshDefault(), () -> hideDefaultLayout());
        mShowDeviceListAnimator.playTogether(showItemAnimator, hideAnimator);
        mShowDeviceListAnimator.start();
    }

    private void showFirstOpTipsOrDialog(boolean isFromCancelBtn) {
        // The flag is read before it is updated, so the hide report carries its earlier value. The
        // first hide shows the tips dialog and sets the flag; later hides show a toast.
        boolean isShow = SharedPreferencesUtil.getBoolean(mContext,
                TIPS_WINDOW_VIEW_FIRST_FLAG, false);
        if (isFromCancelBtn) {
            ReporterUtil.reportHideSuperTerminalCard(isShow);
        }
        if (!isShow) {
            TipsDialogManager.getInstance().showTipsDialog(
                    AppContextUtil.getHiPlayContext());
            SharedPreferencesUtil.setBoolean(mContext,
                    TIPS_WINDOW_VIEW_FIRST_FLAG, true);
        } else {
            boolean isAiCollaboration = UiUtil.isDisplaySmartCollaboration();
            // The toast text uses the smart collaboration string first, otherwise the device-plus
            // or default super device string.
            int superDeviceToastContentStrResId = UiUtil.isDisplayDevicePlus()
                    ? R.string.show_super_device_toast_content_oversea
                    : R.string.show_super_device_toast_content;
            int toastContentStrResId = isAiCollaboration
                    ? R.string.show_collaboration_toast_content
                    : superDeviceToastContentStrResId;
            ToastUtil.showToast(mContext, mContext.getString(toastContentStrResId));
        }
    }

    /**
     * 显示隐藏卡片的关闭按钮
     */
    private void showRecommendCancel() {
        // Never runs in the demo version. It cancels a running disappear, and skips when an appear
        // is already running or the button is already fully visible.
        if (isDemoVersion) {
            return;
        }
        if (mDisappearCancelAnimator.isRunning()) {
            mDisappearCancelAnimator.cancel();
        }
        if (mAppearCancelAnimator.isRunning()) {
            return;
        }
        if (mRecommendCancelView.getVisibility() == VISIBLE
                && mRecommendCancelView.getAlpha() == 1) {
            return;
        }
        mAppearCancelAnimator.start();
    }

    private void showSuperTerminalCard() {
        // Marks the card as not closed and the control center as visible, then inserts the plugin
        // at position 0.
        SettingsConfigureUtil.setSuperTerminalCloseStatus(AppContextUtil.getContext(), true);
        SettingsConfigureUtil.setCtrlCenterVisibleStatus(AppContextUtil.getContext(), true);
        DevPluginManager.notifyPluginItemInserted(0, null);
    }

    private void showToastInView(Context context, String message) {
        // Toasts are shown only while the control-center panel is expanded and this view is on
        // screen; otherwise the message is just logged.
        if (UiUtil.isControlCenterPanelExpand() && UiUtil.isViewShown(this)) {
            ToastUtil.showToast(context, message);
        } else {
            HwLog.debug(TAG, "no need show toast.ControlCenterPanel closed"
                    + " or this view is INVISIBLE.message:", message,
                    UiUtil.isControlCenterPanelExpand(), UiUtil.isViewShown(this));
        }
    }

    private void clearDeviceList() {
        // Reached only through the post in onSystemStatChange when the status is not ALL_READY.
        mDeviceListLayout.clearDevices();
    }

    private void updateBackground() {
        // Selection order: no-blur feature gives the no-blur drawable; otherwise, if the blur
        // feature is not enabled, the card drawable; otherwise, if blur is enabled for this
        // context, the pad drawable. Any remaining case falls back to the primary drawable.
        String updateBackgroundDrawable = "";
        if (BlurUtil.isNoBlurFeatureEnable()) {
            updateBackgroundDrawable = SYSTEMUI_BACKGROUND_DRAWABLE_NO_BLUR;
        } else if (!BlurUtil.isBlurFeatureEnable()) {
            updateBackgroundDrawable = SYSTEMUI_BACKGROUND_DRAWABLE_BLUR;
        } else {
            if (BlurUtil.isBlurFeatureEnabled(mContext)) {
                updateBackgroundDrawable = SYSTEMUI_BACKGROUND_DRAWABLE_BLUR_PAD;
            }
        }
        if (TextUtils.isEmpty(updateBackgroundDrawable)) {
            updateBackgroundDrawable = SYSTEMUI_BACKGROUND_DRAWABLE_BLUR_2;
        }
        HwLog.info(TAG, "updateBackground blur drawableName:", updateBackgroundDrawable);
        // If the drawable cannot be resolved, the Optional is empty and the current background is
        // kept.
        ResourceUtil.getSystemUiDrawable(AppContextUtil.getContext(), updateBackgroundDrawable)
                .ifPresent(wallpaper -> {
                    applyBackgroundDrawable(wallpaper);
                });
    }

    private void updateDeviceList(List<Device> newList) {
        // A non-empty list starts the switch to the device list before the list view is updated.
        synchronized (CONTROL_CENTER_LOCK) {
            HwLog.info(TAG, "updateDeviceList devices size:", newList.size());
            if (!newList.isEmpty()) {
                showDeviceListView();
            }
            if (mDeviceListLayout == null) {
                HwLog.error(TAG, "mDeviceListLayout is null.");
                return;
            }
            mDeviceListLayout.deviceListUpdate(newList);
            // Falls back to the default view when the input is empty or the list view ends up
            // empty; in the second case showDefaultView cancels the device-list fade that was just
            // started.
            if (mDeviceListLayout.isEmpty() || newList.isEmpty()) {
                showDefaultView();
            }
        }
    }

    private void prepareShowDefaultLayout() {
        // Start action of the default layout's fade-in: it starts transparent, is refreshed, and
        // brings back the cancel button.
        mDefaultLayout.setAlpha(0);
        mDefaultLayout.setVisibility(VISIBLE);
        mDefaultLayout.refreshDefaultLayout();
        showRecommendCancel();
    }

    private void finishShowDefaultLayout() {
        // End actions pin the final alpha, because a cancelled fade would otherwise leave the
        // layout partly transparent.
        mDefaultLayout.setAlpha(1);
    }

    private void hideContinuityLayout() {
        mContinuityLayout.setVisibility(GONE);
    }
}
