/*
 * Device item for the super terminal screen, built on ContentDeviceItemView. It hides the parent's
 * status texts, keeps the device name in the theme's inverse primary text color after each
 * refresh, and shows continuation tips in the TipsTextView found in the root view. State changes
 * are also pushed into the linked Planet, so setPlanetRef must run before setDeviceStatus gets a
 * non-null state. Work, collide and appear flags are kept here for other views to read and set.
 */
package com.huawei.controlcenter.galaxy.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.animation.ContinuityAnimator;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.plugincard.view.ContentDeviceItemView;
import com.huawei.controlcenter.settings.utils.AccessibilityUtil;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

/**
 * 超级终端设备显示View
 */
public class SuperTerminalDeviceItemView extends ContentDeviceItemView {

    private static final String TAG = SuperTerminalDeviceItemView.class.getSimpleName();

    /**
     * Starts true, so the item can be operated until setViewWorkState(false) is called.
     */
    private boolean isWork = true;

    private boolean isCollide;

    /**
     * Set only by refreshAlpha and never reset in this class.
     */
    private boolean isFinishAppear = false;

    private DeviceLightDrawable mLightDrawable;

    private Planet mRefPlanet;

    /**
     * 超级终端设备View构造函数
     *
     * @param context 上下文
     */
    public SuperTerminalDeviceItemView(Context context) {
        super(context);
    }

    public SuperTerminalDeviceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperTerminalDeviceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String getCurrentScene() {
        return DeviceLayer.getCurrentScene();
    }

    @Override
    protected void initializeContinuityAnimator() {
        // The animator is created lazily, and the isInitialized check keeps buildAnimators from
        // running again on later calls. The same count, 3, is passed to both.
        if (mContinuityAnimator == null) {
            mContinuityAnimator = new ContinuityAnimator(3);
        }
        if (!mContinuityAnimator.isInitialized()) {
            mContinuityAnimator.buildAnimators(this, 3);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Removes any click listener, so a tap runs no click handler; the item is announced for
        // long-press dragging instead.
        setOnClickListener(null);
        initLightDrawable();
        AccessibilityUtil.addLongClickAnnounce(this, getResources().getString(R.string.drag));
    }

    private void initLightDrawable() {
        ImageView lightImage = findViewById(R.id.ic_light_pic);
        // A new drawable is made on each inflate and exposed through getLightDrawable for callers
        // that animate the light.
        mLightDrawable = new DeviceLightDrawable(getContext(), R.drawable.ic_icon_blue_ball_small_light);
        lightImage.setImageDrawable(mLightDrawable);
    }

    @Override
    protected void setDeviceTypeAndName(Device device, ContinuityState state) {
        super.setDeviceTypeAndName(device, state);
        ((TextView) findViewById(R.id.device_name)).setTextColor(UiUtil.getThemeColor(AppContextUtil.getContext(),
                android.R.attr.textColorPrimaryInverse));
        if (device.getIconType() == 1) {
            mFrontImageInner.setAlpha(1.0F);
            mFrontImageOuter.setAlpha(1.0F);
        }
    }

    @Override
    public void setViewWorkState(boolean isWork) {
        HwLog.debug(TAG, "setViewWorkState isWork:", isWork, "device:",
                getDevice() != null ? getDevice().getDeviceName() : "");
        this.isWork = isWork;
    }

    /**
     * 该视图是否可支持操作，false表示不支持View的操作
     *
     * @return boolean
     */
    public boolean canOperateView() {
        return isWork;
    }

    @Override
    protected void setDeviceStatusText() {
        // 不需要更新状态View为隐藏
    }

    @Override
    protected void setDeviceStatus(ContinuityState state) {
        if (state == null) {
            return;
        }
        // The status is set on task.copy(), not on the task the planet returned. With no task, a
        // new one is built from the planet's device. The planet is updated before the parent
        // handles the state.
        ContinuityTask task = mRefPlanet.getContinuityTask();
        if (task != null) {
            task = task.copy();
            task.setStatus(state);
        } else {
            task = new ContinuityTask(mRefPlanet.getDevice(), state);
        }
        mRefPlanet.updateState(task);
        super.setDeviceStatus(state);
    }

    @Override
    protected void setStateText(ContinuityState newState) {
        // 不需要更新状态View为隐藏
    }

    @Override
    protected void setBackImageStyleByState(Context context, ContinuityState newState) {
        HwLog.info(TAG, "setBackImageStyleByState newState:", newState,
                "mIsTransferTask:", isTransferTask);
        ImageView backImage = findViewById(R.id.ic_continue_back_pic);
        backImage.setImageResource(R.drawable.ic_icon_white_ball);
        // White is the default. For example, CONTINUING on a transfer task stays white; only
        // CONTINUING without a transfer task switches to the small blue ball.
        if (newState == ContinuityState.CONTINUING && !isTransferTask) {
            backImage.setImageResource(R.drawable.ic_icon_blue_ball_small);
        }
    }

    /**
     * 设置当前设备状态 如IDLE
     *
     * @param newState 设备状态
     */
    @Override
    protected void setStatusTextFeatureByState(final ContinuityState newState) {
        // 超级终端界面暂不需要状态显示，空即可
    }

    /**
     * 设置预览效果不显示放大和透明度渐变效果
     */
    @Override
    public void refreshAlpha() {
        // Overrides the parent's alpha refresh so the preview gets no scale or fade; it only
        // records that the appear step is finished.
        isFinishAppear = true;
    }

    @Override
    protected void refreshColorAndBackground() {
        super.refreshColorAndBackground();
        TextView deviceName = findViewById(R.id.device_name);
        deviceName.setTextColor(UiUtil.getThemeColor(AppContextUtil.getContext(),
                android.R.attr.textColorPrimaryInverse));
        deviceName.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    protected int getDeviceImageColor(Boolean isTransferTask) {
        // The Boolean is unboxed here, so a null argument throws.
        if (isTransferTask) {
            return UiUtil.getThemeColor(AppContextUtil.getContext(), android.R.attr.colorPrimaryDark);
        }
        // 系统扩展资源中的主题
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(getContext(), 33947656);
        // The color is resolved through the wrapper, so theme attributes used by the color
        // resource resolve against that theme instead of the view's own.
        return themeWrapper.getColor(R.color.super_terminal_device_item_color);
    }

    public DeviceLightDrawable getLightDrawable() {
        return mLightDrawable;
    }

    public boolean isCollide() {
        return isCollide;
    }

    public void setIsCollide(boolean collide) {
        isCollide = collide;
    }

    public boolean isFinishAppear() {
        return isFinishAppear;
    }

    public void setPlanetRef(Planet planet) {
        mRefPlanet = planet;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Setting the pivot to the vertical center of the device image makes scaling during touch
        // center on the icon. It is recomputed on every event because the image may have moved.
        setPivotY(getDeviceImage().getY() + getDeviceImage().getHeight() / 2f);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change can alter dimensions and theme colors, so margins are recomputed
        // before colors and backgrounds are refreshed.
        initItemMargin();
        refreshColorAndBackground();
    }

    /**
     * 操作不能提示 直接调用父类方法
     *
     * @param index 设备位置
     * @return 父类方法的结果
     */
    public boolean doUserItemClick(int index) {
        return doUserItemClick(index, 3);
    }

    @Override
    protected void showContinuedTips() {
        String tips = getContinuedTips();
        if (TextUtils.isEmpty(tips)) {
            HwLog.warn(TAG, "showContinuedTips no need show this tips");
            return;
        }
        // The tips view is outside this item, so it is looked up from the root view. The
        // instanceof check also rejects a null result.
        View view = getRootView().findViewById(R.id.super_terminal_tips);
        if (!(view instanceof TipsTextView)) {
            HwLog.warn(TAG, "showContinuedTips error. view type error.view:", view);
            return;
        }
        HwLog.info(TAG, "showContinuedTips continuedTips:", tips);
        ((TipsTextView) view).showTips(tips, true, false);
    }

    @Override
    public void updateDeviceInfo(Device device) {
        super.updateDeviceInfo(device);
        // 超级终端特殊主题颜色 要多一步刷新
        ((TextView) findViewById(R.id.device_name)).setTextColor(UiUtil.getThemeColor(AppContextUtil.getContext(),
                android.R.attr.textColorPrimaryInverse));
    }

    @Override
    protected ObjectAnimator getBackImageVisibleAnimator() {
        ImageView contentBackPic = findViewById(R.id.ic_continue_back_pic);
        // Fades the back image from transparent to opaque; the gone animator below reverses it
        // from 1 to 0.
        return ObjectAnimator.ofFloat(contentBackPic, View.ALPHA, 0, 1);
    }

    @Override
    protected ObjectAnimator getBackImageGoneAnimator() {
        ImageView contentBackPic = findViewById(R.id.ic_continue_back_pic);
        return ObjectAnimator.ofFloat(contentBackPic, View.ALPHA, 1f, 0);
    }
}
