/*
 * Hosts the full-screen device page: it inflates a base layout, wires the toolbar, header, tips,
 * close and "more" controls, and draws a list of ILayer objects on its own canvas. When the screen
 * size read in onMeasure changes, it posts invalidateUi. That lets SceneLayoutUtil pick a phone,
 * landscape or pad variant to place the toolbar, header, bottom control and the center point
 * shared with every layer. System status changes come in through doBySystemStatChange and are
 * applied on the UI thread, switching between the no-ready page and the normal header. Attaching
 * and detaching start and stop the continuity service and set up or tear down a profile client on
 * a worker thread. The settings, back, close and screen-off paths all end in
 * SuperTerminalViewManager's exit animation.
 */
package com.huawei.controlcenter.galaxy.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.authorize.presenter.AuthorizeDialogManager;
import com.huawei.controlcenter.base.model.SystemStatus;
import com.huawei.controlcenter.base.presenter.TipBubbleViewManager;
import com.huawei.controlcenter.base.utils.DeviceSetIconUtil;
import com.huawei.controlcenter.base.utils.NotchUtil;
import com.huawei.controlcenter.base.utils.ScreenUtil;
import com.huawei.controlcenter.base.utils.SharedPreferencesUtil;
import com.huawei.controlcenter.base.utils.SystemStatUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.continuity.utils.MultiBusinessUtils;
import com.huawei.controlcenter.galaxy.model.ILayer;
import com.huawei.controlcenter.galaxy.presenter.SolarSystem;
import com.huawei.controlcenter.galaxy.presenter.SuperTerminalViewManager;
import com.huawei.controlcenter.galaxy.utils.GalaxyReportUtil;
import com.huawei.controlcenter.galaxy.utils.SceneLayoutUtil;
import com.huawei.controlcenter.galaxy.utils.Utils;
import com.huawei.controlcenter.plugincard.animation.SpringScaleAnimator;
import com.huawei.controlcenter.plugincard.presenter.CollaborationBusiness;
import com.huawei.controlcenter.plugincard.presenter.GlobalDataManager;
import com.huawei.controlcenter.proxy.ProfileClientProxy;
import com.huawei.controlcenter.util.CollectionUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;
import com.huawei.profile.profile.DeviceProfileEx;
import com.huawei.profile.profile.ServiceCharacteristicProfile;
import com.huawei.profile.profile.ServiceProfileEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * 超级终端基础布局页面
 */
public class BaseLayoutView extends FrameLayout {
    private static final String TAG = BaseLayoutView.class.getSimpleName();

    /**
     * Same value as View.SCREEN_STATE_OFF; onScreenStateChanged compares against it to close the
     * page when the screen turns off.
     */
    private static final int SCREEN_OFF = 0;

    /**
     * These sizes are in dp and go through ScreenUtil.convertDipToPx before use; the worked pixel
     * numbers below assume that 24 dp converts to 72 px, 40 dp to 120 px and 48 dp to 144 px.
     */
    private static final int CLOSE_IMAGE_SIZE = 40;
    private static final int CLOSE_IMAGE_MARGIN = 48;
    private static final int CAMERA_IMAGE_MARGIN_TOP_PHONE_LAND = 24;
    private static final int MAIN_LEFT_RIGHT_MARGIN_PHONE_LAND = 48;
    private static final int MAIN_MARGIN_START_END_PHONE_LAND = 48;
    private static final int TOOLBAR_MARGIN_START_END_PHONE_LAND = 24;

    /**
     * Fractions passed to Utils.getMultiplyNum with the layout height (Y) or the planet width
     * (landscape X) in the fillCenterPoint methods.
     */
    private static final float CENTER_POINT_Y_PHONE = 0.475f;
    private static final float CENTER_POINT_Y_PAD = 0.43125f;
    private static final float CENTER_POINT_X_PHONE_LAND = 0.6f;

    /**
     * Both header fractions are passed with mLayoutHeight in positionHeaderPhone and
     * positionHeaderPad to set the header's Y.
     */
    private static final float HEADER_PERCENTAGE_Y_PAD = 0.12f;
    private static final float HEADER_PERCENTAGE_Y_PHONE = 0.12f;

    /**
     * Taps on the more entry within this many milliseconds of the last accepted tap are ignored;
     * the two alpha values mark the add button as disabled or enabled.
     */
    private static final long SPACE_TIME = 1000;
    private static final float DISABLED_ALPHA = 0.4f;
    private static final float ENABLED_ALPHA = 1;

    // 引力circle中心X坐标
    private float mCenterPointX;

    // 引力circle中心Y坐标
    private float mCenterPointY;

    // 关闭按钮
    private ImageView mCloseImageView;

    /**
     * Repositioned for each mode by invalidateUi and used as the anchor for the inter-account tip
     * bubble.
     */
    private ConstraintLayout mToolBar;

    /**
     * Set to VISIBLE only when the global stage is ALL_READY, both by setHeaderViewVisibility and
     * through setNoReadyPageVisibleState.
     */
    private View mHeaderView;

    // tips
    private TipsTextView mTipsView;

    /**
     * Container and icon of the more entry; once shown it takes the close button's place, and both
     * are positioned by resetCloseImageLocation.
     */
    private RelativeLayout mMoreLayout;
    private ImageView mMoreImg;

    // 进行动画的对象
    private ArrayList<ILayer> mLayers;

    // Canvas宽
    private int mLayoutWidth = 0;

    // Canvas高
    private int mLayoutHeight = 0;

    // 上一次点击的时间，防止多次点击
    private static long sLastClickTime = 0;

    // 用于弹窗“更多”图标的动画对象
    private ObjectAnimator mAlphaAnimator;

    // 无终端状态提示组件
    private NotReadyLayout mNoDeviceStateView;

    /**
     * Created once in the constructor; it shows its bubble against mToolBar when the status
     * becomes ALL_READY and moves it on configuration changes.
     */
    private TipBubbleViewManager mInterAccountBindTipManager;

    /**
     * 构造函数
     *
     * @param context context
     */
    public BaseLayoutView(Context context) {
        // Passes null attributes so both constructors run the same initialization.
        this(context, null);
    }

    /**
     * 构造函数
     *
     * @param context context
     * @param attrs attrs
     */
    public BaseLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation and every child lookup happen first, so the later setup steps, and all
        // field-based methods, find the views in place.
        initView(context);
        UiUtil.setDefaultDisplay(context);
        initInterAccountBindTipManager();
    }

    /**
     * 初始化
     *
     * @param context context
     */
    private void initView(Context context) {
        HwLog.info(TAG, "init BaseLayoutView");
        // attachToRoot is true, so the scene-specific layout's views become children of this view
        // and every findViewById below searches them.
        LayoutInflater.from(context).inflate(SceneLayoutUtil.getSuperTerminalBaseLayout(), this, true);
        initToolbarView();
        initHeaderView();
        initCloseImageView();
        initNoDeviceStateView();
        // The initial tip is the drag-devices text with no file path, shown cyclically; going
        // through setTipsView means it is also announced to accessibility if it differs from the
        // current text.
        setTipsView(context.getString(R.string.super_terminal_tips_drag_devices), false, true);
    }

    /**
     * 初始化toolbar
     */
    private void initToolbarView() {
        // Each button initializer logs a warning and returns if its view is missing from the
        // inflated layout, so a layout variant may leave any of them out.
        initBackButton();
        initAddDeviceButton();
        initSettingButton();
    }

    private void initInterAccountBindTipManager() {
        // The null check keeps a single manager per view even if this runs again.
        if (mInterAccountBindTipManager == null) {
            mInterAccountBindTipManager = new TipBubbleViewManager(getContext(), R.string.dialog_inter_account_bind_tip);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initBackButton() {
        ImageView backImageView = (ImageView) findViewById(R.id.super_terminal_back);
        if (backImageView == null) {
            HwLog.warn(TAG, "do not find super_terminal_black image.");
            return;
        }
        // 针对 RTL 语言进行特殊处理
        if (UiUtil.isRtlLayout()) {
            // Mirrored layouts get the forward arrow so the icon still points to the leading edge.
            backImageView.setImageDrawable(ContextCompat.getDrawable(
                    getContext(), R.drawable.ic_arrow_forward_black_24dp));
        } else {
            backImageView.setImageDrawable(ContextCompat.getDrawable(
                    getContext(), R.drawable.ic_arrow_back_black_24dp));
        }
        backImageView.setContentDescription(getResources().getString(R.string.back));
        // Accessibility order runs back, add, settings, then title or logo, tips, the center
        // device background, and last the close button.
        backImageView.setAccessibilityTraversalBefore(R.id.super_terminal_add_device);
        backImageView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        backImageView.setColorFilter(getContext().getColor(R.color.emui_primary_inverse));
        backImageView.setOnClickListener(this::onBackClick);
        // IconOnTouchListener only animates and returns false, so the click listener above still
        // receives the tap.
        backImageView.setOnTouchListener(new IconOnTouchListener());
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initAddDeviceButton() {
        ImageView addDeviceImageView = (ImageView) findViewById(R.id.super_terminal_add_device);
        if (addDeviceImageView == null) {
            HwLog.warn(TAG, "do not find super_terminal_add_device image.");
            return;
        }
        // No click listener is set here; the add button becomes clickable only when
        // setNoReadyPageVisibleState(false) attaches onAddDeviceClick.
        addDeviceImageView.setContentDescription(getResources().getString(R.string.add));
        addDeviceImageView.setAccessibilityTraversalBefore(R.id.super_terminal_setting);
        addDeviceImageView.setColorFilter(getContext().getColor(R.color.emui_primary_inverse));
        addDeviceImageView.setOnTouchListener(new IconOnTouchListener());
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initSettingButton() {
        ImageView settingImageView = (ImageView) findViewById(R.id.super_terminal_setting);
        if (settingImageView == null) {
            HwLog.warn(TAG, "do not find super_terminal_setting image.");
            return;
        }
        settingImageView.setContentDescription(getResources().getString(R.string.settings));
        // The next accessibility stop is chosen once, from the status at construction: the title
        // when ALL_READY, otherwise the logo; nothing in this class changes it later.
        if (SystemStatus.ALL_READY.equals(GlobalDataManager.getCurSystemStatus())) {
            settingImageView.setAccessibilityTraversalBefore(R.id.super_terminal_title);
        } else {
            settingImageView.setAccessibilityTraversalBefore(R.id.image_logo);
        }
        settingImageView.setColorFilter(getContext().getColor(R.color.emui_primary_inverse));
        settingImageView.setOnClickListener(this::onSettingClick);
        settingImageView.setOnTouchListener(new IconOnTouchListener());
    }

    /**
     * 初始化头部view
     */
    private void initHeaderView() {
        // These views are only cached here; their size and position are set later by invalidateUi.
        mToolBar = findViewById(R.id.super_terminal_toolbar);
        mHeaderView = findViewById(R.id.super_terminal_header);

        mMoreLayout = findViewById(R.id.super_terminal_more_parent);
        mMoreImg = findViewById(R.id.super_terminal_more);
        TextView titleView = findViewById(R.id.super_terminal_title);
        int titleRes;
        // The smart-collaboration check wins over the device-plus check, and the default title is
        // used when neither applies.
        if (UiUtil.isDisplaySmartCollaboration()) {
            titleRes = R.string.collaboration_header;
        } else if (UiUtil.isDisplayDevicePlus()) {
            titleRes = R.string.control_center_super_terminal_oversea;
        } else {
            titleRes = R.string.control_center_super_terminal;
        }
        titleView.setText(getContext().getString(titleRes));
        // Text sizes are fixed through setTextSizeUnchanged, with the smaller headline and body
        // sizes on phones.
        UiUtil.setTextSizeUnchanged(
                titleView,
                UiUtil.isPhone() ? R.dimen.emui_text_size_headline8 : R.dimen.emui_text_size_headline6);
        mTipsView = findViewById(R.id.super_terminal_tips);
        UiUtil.setTextSizeUnchanged(
                mTipsView,
                UiUtil.isPhone() ? R.dimen.collaboration_text_size_body2 : R.dimen.collaboration_text_size_body1);
        titleView.setAccessibilityTraversalBefore(R.id.super_terminal_tips);
        mTipsView.setAccessibilityTraversalBefore(R.id.super_terminal_center_device_background);
    }

    private void onSettingClick(View view) {
        try {
            HwLog.info(TAG, "click settingImageView");
            GalaxyReportUtil.reportOpenSettingPage();
            // The activity is named by an explicit component, and FLAG_ACTIVITY_NEW_TASK is needed
            // because getContext() need not be an Activity.
            Intent intent = new Intent();
            ComponentName component = new ComponentName(
                    "com.huawei.controlcenter", "com.huawei.controlcenter.ui.SettingsActivity");
            intent.putExtra("source", "SuperTerminal");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(component);
            getContext().startActivity(intent);
            // The page closes only after startActivity returns; if either caught exception is
            // thrown, the close is skipped and the page stays open with only a log entry.
            closeSuperTerminalView(true);
        } catch (ActivityNotFoundException exp) {
            HwLog.error(TAG, "jump setting page failed. activity not found exception. errorMsg:", exp.getMessage());
        } catch (SecurityException exp) {
            HwLog.error(TAG, "jump setting page failed. security exception. errorMsg:", exp.getMessage());
        }
    }

    private void onBackClick(View view) {
        HwLog.info(TAG, "click backImageView image ");
        closeSuperTerminalView(false);
        // The back button reports code 2, the close button 6 and screen-off 5, so each close path
        // is reported separately.
        ReporterUtil.reportCloseGalaxy(2);
    }

    /**
     * 关闭超级终端界面
     *
     * @param isFromSettingView 是否由设置页面触发
     */
    public void closeSuperTerminalView(boolean isFromSettingView) {
        HwLog.info(TAG, "close SuperTerminalActivity begin.");
        // Every close path in this class ends here; the flag tells the manager whether the exit
        // came from the settings jump.
        SuperTerminalViewManager.getInstance().startExitWithAnimation(isFromSettingView);
    }

    /**
     * 初始化关闭按钮
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initCloseImageView() {
        // Kept in a field because the more-entry logic and the layout methods hide, fade and move
        // it.
        mCloseImageView = findViewById(R.id.super_terminal_close);
        if (mCloseImageView == null) {
            HwLog.warn(TAG, "do not find super_terminal_camera image.");
            return;
        }
        mCloseImageView.setContentDescription(getResources().getString(R.string.close));
        // Traversal after the center device background makes the close button the last stop.
        mCloseImageView.setAccessibilityTraversalAfter(R.id.super_terminal_center_device_background);
        mCloseImageView.setColorFilter(getContext().getColor(R.color.emui_primary_inverse));
        mCloseImageView.setOnClickListener(this::onCloseClick);
        mCloseImageView.setOnTouchListener(new IconOnTouchListener());
        // Visible from the start; setNoReadyPageVisibleState and the more-entry methods toggle it
        // later.
        mCloseImageView.setVisibility(View.VISIBLE);
    }

    private void onCloseClick(View view) {
        HwLog.info(TAG, "click mCloseImageView image ");
        closeSuperTerminalView(false);
        ReporterUtil.reportCloseGalaxy(6);
    }

    private void initNoDeviceStateView() {
        // May be null if the layout lacks this view; every use checks for null first.
        mNoDeviceStateView = findViewById(R.id.super_terminal_center_state);
    }

    /**
     * 设置未就绪界面可见状态
     * @param isVisible Visible state
     */
    public void setNoReadyPageVisibleState(final boolean isVisible) {
        // isVisible true means not ready: the no-ready page is shown, the header and close button
        // are hidden, and the add button is disabled.
        HwLog.info(TAG, "setNoReadyPageVisible isVisible:", isVisible);
        if (mNoDeviceStateView != null) {
            mNoDeviceStateView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
        // Header visibility is posted to the header's queue, and positioned headers also call
        // setHeaderViewVisibility, so whichever of the two runs last decides the header's state.
        mHeaderView.post(() -> setHeaderHidden(isVisible));
        if (mCloseImageView != null) {
            mCloseImageView.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
        }

        ImageView addDeviceImageView = (ImageView) findViewById(R.id.super_terminal_add_device);
        if (addDeviceImageView == null) {
            return;
        }
        // Disabled state: alpha 0.4, click listener removed and setEnabled(false); the color
        // filter is reapplied in both branches.
        if (isVisible) {
            addDeviceImageView.setColorFilter(getContext().getColor(R.color.emui_primary_inverse));
            addDeviceImageView.setAlpha(DISABLED_ALPHA);
            addDeviceImageView.setOnClickListener(null);
            addDeviceImageView.setEnabled(false);
        } else {
            addDeviceImageView.setColorFilter(getContext().getColor(R.color.emui_primary_inverse));
            addDeviceImageView.setAlpha(ENABLED_ALPHA);
            addDeviceImageView.setEnabled(true);
            // onAddDeviceClick is attached only here, in the ready state.
            addDeviceImageView.setOnClickListener(this::onAddDeviceClick);
        }
    }

    private void setHeaderHidden(boolean isNoReadyVisible) {
        if (mHeaderView != null) {
            mHeaderView.setVisibility(isNoReadyVisible ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private void onAddDeviceClick(View view) {
        HwLog.info(TAG, "click addDeviceImageView 2");
        // Opens the authorization device list, passing the inverse of isFromCtrlCtr().
        AuthorizeDialogManager.showAuthorizeDeviceList(
            !SuperTerminalViewManager.getInstance().isFromCtrlCtr());
        // After the list opens, the inter-account tip counter is updated in shared preferences
        // with true.
        SharedPreferencesUtil.setInterAccountBindTipShowNum(getContext(), true);
    }

    /**
     * 显示更多按钮
     *
     * @param isFirst 是否先执行关闭按钮的淡出动画
     */
    public void showMoreImageView(boolean isFirst, OnMoreClickListener listener) {
        // Four guards each return without changing anything: a missing parent, a missing icon, a
        // close fade still running, or a more entry that is already visible.
        if (mMoreLayout == null) {
            HwLog.warn(TAG, "do not find more image parent.");
            return;
        }
        if (mMoreImg == null) {
            HwLog.warn(TAG, "do not find more image.");
            return;
        }
        // mAlphaAnimator is non-null only from the start of the close fade until startMoreAnimator
        // clears it; during the second fade, the visibility check below rejects repeat calls
        // instead.
        if (mAlphaAnimator != null && mAlphaAnimator.isRunning()) {
            HwLog.warn(TAG, "showMoreImageView animator is running");
            return;
        }
        if (mMoreLayout.getVisibility() == VISIBLE) {
            HwLog.warn(TAG, "showMoreImageView has been show");
            return;
        }
        HwLog.info(TAG, "showMoreImageView is first = " + isFirst);
        // With isFirst, the close button fades out over 300 ms and then the more entry fades in
        // over another 300 ms, about 600 ms in total; otherwise the swap happens at once.
        if (isFirst) {
            mAlphaAnimator = ObjectAnimator.ofFloat(mCloseImageView, "alpha", 1.0f, 0.0f);
            mAlphaAnimator.setDuration(300);
            mAlphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation, boolean isReverse) {
                    HwLog.warn(TAG, "showMoreImageView close animator is end");
                    startMoreAnimator(listener);
                }
            });
            mAlphaAnimator.start();
        } else {
            // Immediate swap: the close button is removed from layout (GONE), the more entry is
            // shown and its background, icon and click handling are set.
            mCloseImageView.setVisibility(View.GONE);
            mMoreLayout.setVisibility(View.VISIBLE);
            setMoreLayout(listener);
        }
    }

    private void startMoreAnimator(OnMoreClickListener listener) {
        // The close button stays at alpha 0 after the fade; dismissMoreImage sets alpha back to 1
        // when it brings the button back.
        mCloseImageView.setVisibility(View.GONE);
        // Cleared so that a finished animator does not block later calls through the isRunning
        // guard.
        mAlphaAnimator = null;
        ObjectAnimator animator = ObjectAnimator.ofFloat(mMoreLayout, "alpha", 0.0f, 1.0f);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                HwLog.warn(TAG, "showMoreImageView more animator is end");
                // Background, icon and click handling are set only once the fade-in ends.
                setMoreLayout(listener);
            }

            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
                // Made visible when the fade starts so the 0 to 1 alpha change can be seen; this
                // also makes showMoreImageView's visibility guard reject new calls during the
                // fade.
                mMoreLayout.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setMoreLayout(OnMoreClickListener listener) {
        // The background is chosen from night mode each time the entry is configured.
        if (UiUtil.isNightMode(getContext())) {
            mMoreLayout.setBackground(ContextCompat.getDrawable(
                    getContext(), R.drawable.terminal_more_night_background));
        } else {
            mMoreLayout.setBackground(ContextCompat.getDrawable(
                    getContext(), R.drawable.terminal_more_background));
        }
        // 设置更多图标
        String imagePath = "ic_public_more_filled";
        // The icon resource id is looked up by name at runtime through getResIdFormRom, and the id
        // is logged.
        int resId = DeviceSetIconUtil.getResIdFormRom(getContext(), imagePath);
        HwLog.info(TAG, "show more image resId = " + resId);
        mMoreImg.setColorFilter(getContext().getColor(R.color.emui_primary_inverse));
        mMoreImg.setImageResource(resId);
        mMoreLayout.setContentDescription(
                getResources().getString(R.string.multi_device_business_enter_txt));
        mMoreLayout.setOnClickListener(v -> {
            long currentTime = System.currentTimeMillis();
            // Debounce: with the last accepted tap at 5000 ms, a tap at 5600 (difference 600) is
            // ignored and one at 6200 is accepted; a negative difference, as after a clock change,
            // is also accepted.
            if ((currentTime - sLastClickTime >= 0) && (currentTime - sLastClickTime <= SPACE_TIME)) {
                HwLog.info(TAG, "click too fast, ignore");
                return;
            }
            // The static timestamp is shared by every instance, so a tap on any page's more entry
            // starts the window.
            sLastClickTime = System.currentTimeMillis();

            // With a null listener the tap only updates the debounce timestamp.
            if (listener != null) {
                listener.onMoreClick();
            }
        });
        mMoreLayout.setOnTouchListener(new IconOnTouchListener());
        // Posted so it runs after the layout pass caused by the visibility change, when the
        // entry's size is known.
        post(() -> notifyMoreLayoutInflated(listener));
    }

    /**
     * Runs invalidateUi so the newly visible more entry gets its bottom position before the
     * listener's onFinishInflate is called.
     */
    private void notifyMoreLayoutInflated(OnMoreClickListener listener) {
        // 刷新“更多”图标位置
        invalidateUi();
        listener.onFinishInflate();
    }

    /**
     * 设置多设备业务入口可见性
     *
     * @param visibility 目标可见性
     */
    public void setMoreLayoutVisible(int visibility) {
        // Alpha is forced to 1 so the entry is fully opaque whatever fade last touched it.
        if (mMoreLayout != null) {
            mMoreLayout.setVisibility(visibility);
            mMoreLayout.setAlpha(1f);
        }
    }

    public View getMoreLayout() {
        return mMoreLayout;
    }

    public void dismissMoreImage() {
        // Acts only while the more entry is visible: the close button gets alpha 1 and VISIBLE
        // after its fade, the entry is set to GONE, and repositioning is posted.
        if (mMoreLayout.getVisibility() == VISIBLE) {
            HwLog.info(TAG, "dismiss more image");
            mCloseImageView.setAlpha(1.0f);
            mCloseImageView.setVisibility(View.VISIBLE);
            mMoreLayout.setVisibility(View.GONE);
            post(this::invalidateUi);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Per Android's View.draw order, onDraw runs before children are dispatched, so the layers
        // are painted beneath the child views.
        super.onDraw(canvas);
        if (mLayers != null) {
            // Layers draw in list order, so later layers paint over earlier ones.
            for (ILayer layer : mLayers) {
                layer.onDraw(canvas);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super still measures children from the specs; the cached layout size used for
        // positioning comes from the screen size, not from these specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int newHeight = ScreenUtil.getScreenHeight(getContext(), true);
        int newWidth = ScreenUtil.getScreenWidth(getContext(), true);
        // 判断大小是否发生改变
        if (mLayoutHeight != newHeight || mLayoutWidth != newWidth) {
            // 更改大小，刷新中心引力星球坐标及位置
            mLayoutHeight = newHeight;
            // Until the first measure the cached size is 0, so it always differs here on the first
            // pass.
            mLayoutWidth = newWidth;
            // Posted so repositioning runs after the current measure pass; because it runs only on
            // a size change, repeated measure passes do not queue more work.
            post(this::invalidateUi);
        }
    }

    /**
     * 重置界面位置
     */
    private void invalidateUi() {
        // 重置工具栏与头部位置
        resetToolBarLocation();
        // Order matters for landscape: the close button's Y reads the header's current height, and
        // the posted header step reads the visible bottom control's height.
        resetHeaderViewLocation();

        // 重置更多图标与关闭按钮位置
        resetCloseImageLocation(mMoreLayout);
        // Both the more entry and the close button get the same spot; only one of them is visible
        // at a time.
        resetCloseImageLocation(mCloseImageView);

        float[] point = genCenterPointLocation();
        // The center point moves only if a coordinate shifts by more than the navigation bar
        // height. With a 126 px bar, stored Y 1111 and new Y 1150 differ by 39, so the layers keep
        // their center. On the first pass the stored values are 0, so the point is set once it
        // lies farther than that from the origin.
        if (Math.abs(mCenterPointX - point[0]) > UiUtil.getNavigationBarHeight(getContext())
                || Math.abs(mCenterPointY - point[1]) > UiUtil.getNavigationBarHeight(getContext())) {
            // 重置星球中心点位置
            resetCenterPlanet();
        }
    }

    private void resetToolBarLocation() {
        if (mToolBar == null) {
            HwLog.warn(TAG, "resetToolBarLocation error.mToolBar is null.");
            return;
        }
        // doRunnableByCurMode takes four runnables; here the phone version fills the first and
        // third slots and the landscape version the second and fourth, so the toolbar has only two
        // layouts.
        Runnable toolBarRunnable = getToolBarRunnable();
        Runnable toolBarLandRunnable = getToolBarLandRunnable();
        SceneLayoutUtil.doRunnableByCurMode(getContext(), toolBarRunnable, toolBarLandRunnable,
                toolBarRunnable, toolBarLandRunnable);
    }

    private Runnable getToolBarRunnable() {
        return this::resetToolBarPhone;
    }

    private void resetToolBarPhone() {
        ViewGroup.LayoutParams layoutParams = mToolBar.getLayoutParams();
        int padding = ScreenUtil.convertDipToPx(getContext(), TOOLBAR_MARGIN_START_END_PHONE_LAND);
        // Example: with 72 px padding and a 1080 px layout, the toolbar is 1080 - 72 - 72 = 936 px
        // wide.
        int width = mLayoutWidth - padding - padding;

        // 设置宽度
        if (layoutParams.width != width) {
            // Layout params are set only when the width changes, because setLayoutParams requests
            // a new layout.
            layoutParams.width = width;
            mToolBar.setLayoutParams(layoutParams);
        }

        // 布局完成后设置toolbar位置
        mToolBar.post(() -> positionToolBarPhone(padding));
    }

    private Runnable getToolBarLandRunnable() {
        return this::resetToolBarLand;
    }

    private void resetToolBarLand() {
        int marginTop = ScreenUtil.convertDipToPx(
                getContext(), CAMERA_IMAGE_MARGIN_TOP_PHONE_LAND);
        ViewGroup.LayoutParams layoutParams = mToolBar.getLayoutParams();

        // The landscape width also removes the notch-safe insets; with a 2340 px layout, insets of
        // 100 and 0, and 72 px margins, the width is 2340 - 100 - 0 - 72 - 72 = 2096.
        int width = mLayoutWidth - NotchUtil.getSafePaddingLeft(getContext())
                - NotchUtil.getSafePaddingRight(getContext()) - marginTop - marginTop;

        // 重置toolbar宽度
        if (layoutParams.width != width) {
            layoutParams.width = width;
            mToolBar.setLayoutParams(layoutParams);
        }

        mToolBar.post(() -> positionToolBarLand(marginTop, this));
    }

    private void positionToolBarPhone(int paddingStartAndEnd) {
        // X equals the padding subtracted twice from the width, so the toolbar has equal margins
        // on both sides.
        mToolBar.setX(paddingStartAndEnd);

        resetToolBarY();
        // The toolbar is made visible only once it has been placed.
        mToolBar.setVisibility(View.VISIBLE);
    }

    private void positionToolBarLand(int marginTop, BaseLayoutView baseLayoutView) {
        // When the top area is hidden, the notch-safe left inset is left out of X.
        if (UiUtil.isHideTopArea(getContext())) {
            mToolBar.setX(marginTop);
        } else {
            mToolBar.setX(marginTop + NotchUtil.getSafePaddingLeft(getContext()));
        }
        mToolBar.setY(NotchUtil.getSafePaddingTop(getContext(), baseLayoutView));
        mToolBar.setVisibility(View.VISIBLE);
    }

    private void resetToolBarY() {
        // Four cases set Y: sinking with a hidden top uses the status bar height, sinking alone
        // uses the safe top padding, a hidden top without sinking uses 0, and neither uses the
        // status bar height.
        if (NotchUtil.isStatusSinking(this)) {
            if (UiUtil.isHideTopArea(getContext())) {
                mToolBar.setY(UiUtil.getStatusBarHeight(getContext()));
            } else {
                mToolBar.setY(NotchUtil.getSafePaddingTop(getContext(), this));
            }
        } else {
            if (UiUtil.isHideTopArea(getContext())) {
                mToolBar.setY(0);
            } else {
                mToolBar.setY(UiUtil.getStatusBarHeight(getContext()));
            }
        }
    }

    private void resetHeaderViewLocation() {
        if (mHeaderView == null) {
            HwLog.warn(TAG, "resetHeaderViewLocation error.mHeaderView is null.");
            return;
        }
        // The header has three layouts; the landscape runnable also fills the fourth slot.
        Runnable runnablePhone = genResetHeaderViewPhoneRunnable();
        Runnable runnableLand = genResetHeaderViewLandRunnable();
        Runnable runnablePad = this::resetHeaderViewPad;
        SceneLayoutUtil.doRunnableByCurMode(getContext(), runnablePhone, runnableLand, runnablePad, runnableLand);
    }

    private Runnable genResetHeaderViewPhoneRunnable() {
        return this::resetHeaderViewPhone;
    }

    private Runnable genResetHeaderViewLandRunnable() {
        return this::resetHeaderViewLand;
    }

    private void resetHeaderViewPhone() {
        ViewGroup.LayoutParams layoutParams = mHeaderView.getLayoutParams();
        int padding = ScreenUtil.convertDipToPx(getContext(), TOOLBAR_MARGIN_START_END_PHONE_LAND);
        int width = mLayoutWidth - padding - padding;

        // 设置宽度
        if (layoutParams.width != width) {
            layoutParams.width = width;
            mHeaderView.setLayoutParams(layoutParams);
        }

        // 布局完成后设置头部位置
        mHeaderView.post(() -> positionHeaderPhone(padding));
    }

    private void positionHeaderPhone(int paddingStartAndEnd) {
        mHeaderView.setX(paddingStartAndEnd);
        // X is the same padding as the toolbar; Y is the 0.12 phone fraction of the layout height.
        mHeaderView.setY(Utils.getMultiplyNum(mLayoutHeight, HEADER_PERCENTAGE_Y_PHONE));
        setHeaderViewVisibility();
    }

    private void resetHeaderViewLand() {
        // The landscape header uses twice the 24 dp margin, so 48 dp on each side.
        int marginTop = ScreenUtil.convertDipToPx(getContext(), CAMERA_IMAGE_MARGIN_TOP_PHONE_LAND * 2);

        ViewGroup.LayoutParams layoutParams = mHeaderView.getLayoutParams();

        // windowWidth is the width between the notch-safe insets; the header takes the 0.39999998f
        // share of it after removing both margins.
        int windowWidth = mLayoutWidth - NotchUtil.getSafePaddingLeft(getContext())
                - NotchUtil.getSafePaddingRight(getContext());
        int width = windowWidth - marginTop - marginTop;
        // 重置宽度
        int newWidth = (int) Utils.getMultiplyNum(width, 0.39999998f);
        if (layoutParams.width != newWidth) {
            layoutParams.width = newWidth;
            mHeaderView.setLayoutParams(layoutParams);
        }

        mHeaderView.post(() -> positionHeaderLand(windowWidth, marginTop));
    }

    private void positionHeaderLand(int windowWidth, int marginTop) {
        int bottomControlHeight;
        // The header is centered together with whichever bottom control is visible, so that
        // control's current height is used.
        if (mMoreLayout.getVisibility() == VISIBLE) {
            bottomControlHeight = mMoreLayout.getHeight();
        } else {
            bottomControlHeight = mCloseImageView.getHeight();
        }

        float percentage = 0.6f;
        // The header starts after the left 0.6 share of the usable width, matching the planet
        // area's fraction: with windowWidth 2240 and margins of 144, (2240 - 288) × 0.6 + 144 =
        // 1315.2, plus the safe left inset.
        float margins = Utils.getMultiplyNum(windowWidth - marginTop - marginTop, percentage) + marginTop;
        mHeaderView.setX(NotchUtil.getSafePaddingLeft(getContext()) + margins);

        int marginTopLand = ScreenUtil.convertDipToPx(getContext(), CAMERA_IMAGE_MARGIN_TOP_PHONE_LAND);
        // Y is half of the height left after the header, a 24 dp gap and the bottom control, so
        // this stack is centered vertically.
        mHeaderView.setY(Utils.getMultiplyNum(mLayoutHeight
                - (mHeaderView.getHeight() + marginTopLand + bottomControlHeight), 0.5f));
        setHeaderViewVisibility();
    }

    private void resetHeaderViewPad() {
        ViewGroup.LayoutParams layoutParams = mHeaderView.getLayoutParams();
        int padding = ScreenUtil.convertDipToPx(getContext(), TOOLBAR_MARGIN_START_END_PHONE_LAND);
        int width = mLayoutWidth - padding - padding;

        // 设置宽度
        if (layoutParams.width != width) {
            layoutParams.width = width;
            mHeaderView.setLayoutParams(layoutParams);
        }

        // 布局完成后设置头部位置
        mHeaderView.post(() -> positionHeaderPad(padding));
    }

    private void positionHeaderPad(int paddingStartAndEnd) {
        mHeaderView.setX(paddingStartAndEnd);
        // Same as the phone layout but with the pad header fraction.
        mHeaderView.setY(Utils.getMultiplyNum(mLayoutHeight, HEADER_PERCENTAGE_Y_PAD));
        setHeaderViewVisibility();
    }

    private void resetCloseImageLocation(View view) {
        // Used for both the more entry and the close button; a null view is skipped with a
        // warning.
        if (view == null) {
            HwLog.warn(TAG, "resetCloseImageLocation error.mCloseImageView is empty.");
            return;
        }
        int closeSize = ScreenUtil.convertDipToPx(getContext(), CLOSE_IMAGE_SIZE);
        Runnable runnablePhone = () -> layoutCloseImagePhone(closeSize, view);
        Runnable runnableLand = () -> layoutCloseImageLand(closeSize, view);
        Runnable runnablePad = () -> layoutCloseImagePad(closeSize, view);
        SceneLayoutUtil.doRunnableByCurMode(getContext(), runnablePhone, runnableLand, runnablePad, runnableLand);
        HwLog.debug(TAG, "resetCloseImageLocation VISIBLE ", view.getX(), view.getY());
    }

    private void layoutCloseImagePhone(int closeSize, View view) {
        // Centered horizontally: X is half of the width left over beside the 40 dp button.
        view.setX(Utils.getMultiplyNum(mLayoutWidth - closeSize, 0.5f));
        int margin = ScreenUtil.convertDipToPx(getContext(), CLOSE_IMAGE_MARGIN);
        // Example: 2340 - 120 - 144 - 126 (navigation bar) = 1950; with the top area hidden, a 90
        // px status bar moves it to 1860.
        int positionY = mLayoutHeight - closeSize - margin - UiUtil.getNavigationBarHeight(getContext());
        view.setY(UiUtil.isHideTopArea(getContext())
                ? positionY - UiUtil.getStatusBarHeight(getContext()) : positionY);
    }

    private void layoutCloseImageLand(int closeSize, View view) {
        int margin = ScreenUtil.convertDipToPx(getContext(), MAIN_MARGIN_START_END_PHONE_LAND);
        // 右侧区域宽度
        float areaWidth = Utils.getMultiplyNum(mLayoutWidth - NotchUtil.getSafePaddingLeft(getContext())
                - NotchUtil.getSafePaddingRight(getContext()) - margin - margin, 0.39999998f);
        // The button is centered inside the right-hand area, whose width is the 0.39999998f share
        // of the safe width minus 48 dp per side: X = areaRight - (areaWidth - size)/2 - size.
        float areaRight = mLayoutWidth - NotchUtil.getSafePaddingRight(getContext()) - margin;
        float size = closeSize;
        view.setX(areaRight - Utils.getMultiplyNum(areaWidth - size, 0.5f) - size);
        int marginTopLand = ScreenUtil.convertDipToPx(getContext(), CAMERA_IMAGE_MARGIN_TOP_PHONE_LAND);
        float offsetY = Utils.getMultiplyNum(mLayoutHeight
                - (mHeaderView.getHeight() + marginTopLand + closeSize), 0.5f);
        // With offsetY computed like the header's centering, this Y equals the header's Y plus its
        // height plus 24 dp, so the button sits just below the header in the centered stack.
        view.setY(mLayoutHeight - closeSize - offsetY);
    }

    private void layoutCloseImagePad(int closeSize, View view) {
        view.setX(Utils.getMultiplyNum(mLayoutWidth - closeSize, 0.5f));
        int margin = ScreenUtil.convertDipToPx(getContext(), CLOSE_IMAGE_MARGIN);
        // Like the phone layout but with no status bar adjustment.
        view.setY(mLayoutHeight - closeSize - margin - UiUtil.getNavigationBarHeight(getContext()));
    }

    /**
     * 重新设置中心星球中心点坐标
     */
    public void resetCenterPlanet() {
        // Unlike invalidateUi, this always overwrites the stored center and pushes it into every
        // layer, with no threshold.
        float[] point = genCenterPointLocation();
        mCenterPointX = point[0];
        mCenterPointY = point[1];
        if (mLayers != null) {
            mLayers.forEach(this::updateLayerCenterPoint);
        }
    }

    private float[] genCenterPointLocation() {
        // Returned as {x, y}; it holds values only if the selected runnable runs before
        // doRunnableByCurMode returns, and otherwise stays {0, 0}.
        float[] point = new float[2];
        Runnable runnablePhone = () -> fillCenterPointPhone(point);
        Runnable runnableLand = () -> fillCenterPointLand(point);
        Runnable runnablePad = () -> fillCenterPointPad(point);
        SceneLayoutUtil.doRunnableByCurMode(getContext(), runnablePhone, runnableLand, runnablePad, runnableLand);
        return point;
    }

    private void updateLayerCenterPoint(ILayer layer) {
        layer.updateCenterPoint(mCenterPointX, mCenterPointY);
    }

    private void fillCenterPointLand(float[] point) {
        int padding = ScreenUtil.convertDipToPx(getContext(), MAIN_LEFT_RIGHT_MARGIN_PHONE_LAND);
        int margins = ScreenUtil.convertDipToPx(getContext(), MAIN_MARGIN_START_END_PHONE_LAND);
        float planetWidth = mLayoutWidth - padding - padding;
        // Example: width 2340 with 144 px padding gives a 2052 px planet width; 0.6 of it is
        // 1231.2, minus 144 gives 1087.2, half is 543.6, so X is 687.6. Y is half the height, and
        // notch insets are not used here.
        float availableWidth = Utils.getMultiplyNum(planetWidth, CENTER_POINT_X_PHONE_LAND) - margins;
        float factor = 0.5f;
        // 计算中心引力星球中心点的X坐标
        point[0] = padding + Utils.getMultiplyNum(availableWidth, factor);
        point[1] = Utils.getMultiplyNum(mLayoutHeight, 0.5f);
    }

    /**
     * X is half the layout width; Y is the 0.475 phone fraction of the height, for example 1111.5
     * for a 2340 px tall layout.
     */
    private void fillCenterPointPhone(float[] point) {
        // 计算中心引力星球中心点的X坐标
        point[0] = Utils.getMultiplyNum(mLayoutWidth, 0.5f);
        // 计算中心引力星球中心点的Y坐标
        point[1] = Utils.getMultiplyNum(mLayoutHeight, CENTER_POINT_Y_PHONE);
    }

    /**
     * Same X as the phone layout, but Y uses the pad fraction 0.43125, so the center sits higher.
     */
    private void fillCenterPointPad(float[] point) {
        // 计算中心引力星球中心点的X坐标
        point[0] = Utils.getMultiplyNum(mLayoutWidth, 0.5f);
        // 计算中心引力星球中心点的Y坐标
        point[1] = Utils.getMultiplyNum(mLayoutHeight, CENTER_POINT_Y_PAD);
    }

    /**
     * The global stage is read at call time, so a repositioned header becomes visible only when
     * the stage is ALL_READY.
     */
    private void setHeaderViewVisibility() {
        SystemStatus systemStatus = SystemStatUtil.getGlobalSysStage();
        if (SystemStatus.ALL_READY.equals(systemStatus)) {
            mHeaderView.setVisibility(View.VISIBLE);
        } else {
            mHeaderView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 屏幕状态改变监听
     *
     * @param screenState screenState
     */
    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Screen-off closes the page without the settings flag and reports code 5.
        if (screenState == SCREEN_OFF) {
            closeSuperTerminalView(false);
            ReporterUtil.reportCloseGalaxy(5);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        HwLog.debug(TAG, "onAttached");
        // With no solar system, the continuity service is not started, but the profile client is
        // still registered.
        SolarSystem solarSystem = SuperTerminalViewManager.getInstance().getSolarSystem();
        if (solarSystem != null) {
            solarSystem.startContinuityService();
        }
        setProfileClient();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mInterAccountBindTipManager == null) {
            HwLog.error(TAG, "onConfigurationChanged# mInterAccountBindTipManager is null");
            return;
        }
        // The bubble popup is repositioned against the toolbar after rotation or other
        // configuration changes.
        mInterAccountBindTipManager.updatePopupLocation(getContext(), mToolBar);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        HwLog.debug(TAG, "onDetachedFromWindow");
        // Mirrors onAttachedToWindow: the continuity service stops here and the profile client is
        // torn down off the UI thread.
        SolarSystem solarSystem = SuperTerminalViewManager.getInstance().getSolarSystem();
        if (solarSystem != null) {
            solarSystem.stopContinuityService();
        }

        // 在工作线程中注销并销毁ProfileClient
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            // The registration made in registerProfileClient under the same TAG key is removed
            // first, then the proxy is destroyed.
            ProfileClientProxy.getInstance().unregister(TAG);
            ProfileClientProxy.getInstance().destroy();
        });
    }

    /**
     * 设置tips栏显示内容
     *
     * @param defaultTip 显示内容
     * @param hasFilePath  是否存在文件路径
     * @param isCyclical  是否循环显示
     */
    public void setTipsView(String defaultTip, boolean hasFilePath, boolean isCyclical) {
        if (mTipsView == null) {
            HwLog.warn(TAG, "setTipsView failed, mTipsView is null.");
            return;
        }

        // The new text is compared with the current text before showTips replaces it, so an
        // unchanged tip is not read aloud again; Objects.equals also handles a null tip.
        if (!Objects.equals(defaultTip, mTipsView.getText().toString())) {
            // 发送无障碍朗读内容
            UiUtil.readAccessibilityContent(getContext(), defaultTip);
        }
        mTipsView.showTips(defaultTip, hasFilePath, isCyclical);
    }

    /**
     * 系统状态变化时在主线程刷新界面
     */
    public void doBySystemStatChange() {
        // Posting to the UI handler lets callers on any thread use this method; the work runs
        // later on the main thread.
        ThreadPoolManager.getInstance().getUiHandler().post(this::onSystemStatusChanged);
    }

    private void onSystemStatusChanged() {
        // The stage is read when the posted task runs, so it uses the latest status rather than
        // the status at posting time.
        SystemStatus curStat = SystemStatUtil.getGlobalSysStage();
        HwLog.debug(TAG, "do onSystemStatChange newSysStat = ", curStat);
        if (SystemStatus.ALL_READY.equals(curStat)) {
            CollaborationBusiness.getInstance().doSubscribe();
            showInterAccountBindTip();
        } else {
            CollaborationBusiness.getInstance().doUnsubscribe();
        }
        // This runs after the subscribe or unsubscribe step, then the no-device view gets its own
        // update.
        setNoReadyPageView(SystemStatus.ALL_READY.equals(curStat));
        if (mNoDeviceStateView != null) {
            mNoDeviceStateView.doBySystemStatChange();
        }
    }

    private void setNoReadyPageView(boolean isAllReady) {
        SolarSystem solarSystem = SuperTerminalViewManager.getInstance().getSolarSystem();
        if (solarSystem != null) {
            if (isAllReady) {
                solarSystem.startSolarLayersAnimation();
            }
            DeviceLayer deviceLayer = solarSystem.getDeviceLayer();
            // The no-ready page is shown unless a device layer exists and shows its center view;
            // with no solar system, nothing changes.
            setNoReadyPageVisibleState(!(deviceLayer != null && deviceLayer.isShowCenterView()));
        }
    }

    private void setProfileClient() {
        // Registration runs on a worker thread from ThreadPoolManager.
        ThreadPoolManager.getInstance().executeRunnable(this::registerProfileClient);
    }

    /**
     * 显示跨账号绑定小灯泡
     */
    private void showInterAccountBindTip() {
        if (mInterAccountBindTipManager == null) {
            HwLog.error(TAG, "showInterAccountBindTip#mInterAccountBindTipManager is null");
            return;
        }
        mInterAccountBindTipManager.showInterAccountBindTip(getContext(), mToolBar);
    }

    private void registerProfileClient() {
        // Initialized, then registered under TAG; both the connect callback and every device state
        // change re-read and store the host device's share status.
        ProfileClientProxy.getInstance().init(false, getContext());
        ProfileClientProxy.getInstance().register(TAG, new ProfileClientProxy.ProfileClientProxyCallback() {
            @Override
            public void onServiceConnected() {
                saveHostDevice();
            }

            @Override
            public void onDeviceStateChanged(long state, String deviceId) {
                saveHostDevice();
            }
        });
    }

    /**
     * 是否当前tip展示
     *
     * @return true为展示，false为不展示
     */
    public boolean isShowTempTips() {
        if (mTipsView == null) {
            HwLog.warn(TAG, "isShowTempTips failed, mTipsView is null.");
            return false;
        }
        return mTipsView.isShowTempTips();
    }

    /**
     * 获取更多页面的坐标
     *
     * @return 返回坐标值
     */
    public Pair<Integer, Integer> getMoreImagePosition() {
        // The more entry's X and Y are rounded to the nearest int.
        return new Pair<>(Math.round(mMoreLayout.getX()), Math.round(mMoreLayout.getY()));
    }

    /**
     * 获取中心点x坐标
     *
     * @return 中心点x坐标
     */
    public float getCenterPointX() {
        return mCenterPointX;
    }

    /**
     * 获取中心点y坐标
     *
     * @return 中心点y坐标
     */
    public float getCenterPointY() {
        return mCenterPointY;
    }

    /**
     * 传递图层信息到布局层
     *
     * @param layers 图层list
     */
    public void setLayers(ArrayList<ILayer> layers) {
        mLayers = layers;
        // A ViewGroup skips onDraw by default, so drawing must be turned on for the layers to be
        // painted; the list is held by reference.
        this.setWillNotDraw(false);
    }

    private void saveHostDevice() {
        // Asks for one service and one characteristic key; each missing link below logs an error
        // and returns without storing anything.
        Optional<DeviceProfileEx> deviceProfileExOpt = ProfileClientProxy.getInstance().getHostDevice(
                Collections.singletonList("DistributeModemService"),
                Collections.singletonList("shareStatus"));
        if (!deviceProfileExOpt.isPresent()) {
            HwLog.error(TAG, " DistributeModemService hostDevice is null.");
            return;
        }
        List<ServiceProfileEx> profileExes = deviceProfileExOpt.get().f();
        if (CollectionUtil.isEmpty(profileExes)) {
            HwLog.error(TAG, " DistributeModemService profileExes is null.");
            return;
        }
        // Only the first service profile in the list is read.
        ServiceProfileEx serviceProfileEx = profileExes.get(0);
        if (serviceProfileEx == null) {
            HwLog.error(TAG, " DistributeModemService serviceProfileEx is null.");
            return;
        }
        ServiceCharacteristicProfile characters = serviceProfileEx.e();
        if (characters == null) {
            HwLog.error(TAG, " DistributeModemService characters is null.");
            return;
        }
        Map<String, Object > stringObjectMap = characters.c();
        if (stringObjectMap == null) {
            HwLog.error(TAG, " DistributeModemService stringObjectMap is null.");
            return;
        }
        Object shareStatus = stringObjectMap.get("shareStatus");
        HwLog.info(TAG, " checkHostDevice shareStatus : ", shareStatus);
        // The value is stored under the service name even if the key is missing and get returned
        // null.
        MultiBusinessUtils.getInstance().putLocalDeviceMag("DistributeModemService", shareStatus);
    }

    /**
     * 菜单项点击监听器
     */
    public interface OnMoreClickListener {
        /**
         * 布局完成后，调用该方法
         */
        void onFinishInflate();

        /**
         * more按钮点击调用函数
         */
        void onMoreClick();
    }

    /**
     * Gives press feedback: a spring scale-down on press and back on release or cancel; returning
     * false lets the view's own click handling still run.
     */
    public static class IconOnTouchListener implements OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // getAction() also carries pointer index bits, so only exact DOWN, UP and CANCEL
            // match; pointer-down and pointer-up events fall through to the default case.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    SpringScaleAnimator.scaleAnimateTo(0, view, true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    SpringScaleAnimator.scaleAnimateTo(0, view, false);
                    break;
                default:
                    break;
            }
            return false;
        }
    }
}
