/*
 * Shows a floating bubble that recommends one device, slides it down from above the top of the
 * screen, and lets the user tap it to start moving the current task to that device. The
 * constructor inflates the layout, builds the slide-in and slide-out animators, posts the
 * measurement that starts the slide-in, and registers one of two status sources depending on the
 * scene. Touches, card state callbacks and continuity task callbacks all end in setState, which
 * updates the bubble's text and animation under a shared lock and schedules a delayed dismiss on a
 * main-looper handler. Dismissal goes through FloatWindowViewManager; when the bubble goes unused,
 * the recommendation is passed on as a notification.
 */
package com.huawei.controlcenter.recommend.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.decision.DecisionManager;
import app.decision.SubscribeUtil;
import huawei.android.widget.columnsystem.HwColumnSystem;

import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.ContinuityServiceUtil;
import com.huawei.controlcenter.base.utils.ControlCenterUtil;
import com.huawei.controlcenter.base.utils.ScreenUtil;
import com.huawei.controlcenter.base.utils.ToastUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.continuity.IContinuityServiceCallback;
import com.huawei.controlcenter.fatransfer.FaTransferManager;
import com.huawei.controlcenter.fatransfer.business.FaDeviceStateManager;
import com.huawei.controlcenter.fatransfer.business.RemoteRegisterBusiness;
import com.huawei.controlcenter.fatransfer.model.DeviceState;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.recommend.model.RecommendContent;
import com.huawei.controlcenter.recommend.presenter.FloatWindowViewManager;
import com.huawei.controlcenter.recommend.presenter.RecommendDeviceManager;
import com.huawei.controlcenter.recommend.utils.RecommendNotificationUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;
import com.huawei.controlcenter.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloatBubbleView extends RelativeLayout {

    /**
     * Slide-in duration in milliseconds.
     */
    private static final int BUBBLE_INIT_DURATION = 400;

    /**
     * Slide-out duration in milliseconds.
     */
    private static final int FLOAT_WINDOW_VIEW_DISAPPEAR_DURATION = 500;

    /**
     * The only message what-value that DismissHandler acts on; it is both sent and removed by this
     * value.
     */
    private static final int MSG_DISMISS_FLOAT_WINDOW_VIEW = 3001;

    /**
     * Delay in milliseconds between a non-CONNECTING state change and the dismiss message.
     */
    private static final long DISAPPEAR_ANIMATION_DELAY_TIME = 1000;

    /**
     * Delay in milliseconds before a bubble that nobody tapped dismisses itself once its slide-in
     * starts.
     */
    private static final long BUBBLE_INIT_DELAY_TIME = 5000;

    private static final long ICON_VISIBLE_ANIMATOR_INIT_TIME = 300;

    /**
     * 默认4列
     */
    private static final int COLUMN_COUNT_DEFAULT = 4;

    private static final String FLOAT_WINDOW_VIEW_FIRST_FLAG = "FloatWindowViewFirstFlag";

    private static final float HEIGHT_INIT_MARGIN = 8;

    private static final float HALF = 2;

    private static final String TAG = "FloatBubbleView";

    /**
     * 对象锁
     */
    private static final Object LOCK = new Object();
    /**
     * Guards isDeliveredGestureEvents, so the icon's ACTION_DOWN flag and the view's ACTION_UP
     * handling see one value.
     */
    private static final Object CLICK_LOCK = new Object();

    private final Context mContext;

    /**
     * Only element 0 is ever used as the recommended device, and initVariable reads it during
     * construction, so the list must hold at least one device.
     */
    private List<Device> mDeviceList;

    private String mScene;

    private RecommendDeviceManager mRecommendDeviceManager;

    /**
     * Click handling and sendNotification only act while this is DEFAULT; setState is the only
     * method that changes it.
     */
    private ContinuityState mDeviceStatus = ContinuityState.DEFAULT;

    /**
     * Main-looper handler that holds this view only weakly and carries the delayed dismiss
     * message.
     */
    private final Handler mHandler = new DismissHandler(this);

    private FrameLayout mRecommendIconView;

    /**
     * True only while the slide-out animator runs; touches are refused, the click rectangle is
     * ignored and no new dismiss messages are queued.
     */
    private boolean isDisappearAnimator = false;

    /**
     * Starts true so every touch is refused until the slide-in animator ends.
     */
    private boolean isBubbleInitAnimator = true;

    private ValueAnimator mBubbleInitAnimator;

    private ValueAnimator mBubbleDisappearAnimator;

    private boolean isFromNotification = false;

    /**
     * Used as the key for the card state callback and as the prefix of device ids in the form
     * token@networkId.
     */
    private int mToken;
    /**
     * Equals the top margin at rest plus the icon height; it is both the slide distance and the
     * bottom edge of the click rectangle.
     */
    private int mOffsetY;

    /**
     * 是否收到图标的按下事件
     */
    private boolean isDeliveredGestureEvents = false;

    /**
     * Built in onBubbleLayoutReady, so it is null until the first posted layout pass has run.
     */
    private RectF mRecommendIconViewRect;
    private String mPkgName;
    private Interpolator mFrictionCurveInterpolator;
    /**
     * Hold the last ACTION_DOWN position in this view's own coordinates (getX/getY), not screen
     * coordinates.
     */
    private float mRawX;
    private float mRawY;

    public FloatBubbleView(List<Device> deviceList, String scene, int token,
        String pkgName, boolean isFromNotification) {
        // Runs the private constructor chain first, which inflates the layout, so the icon view
        // exists before initVariable looks it up.
        this(HiPlayApplication.getContext());
        this.isFromNotification = isFromNotification;
        this.mScene = scene;
        this.mDeviceList = deviceList;
        this.mToken = token;
        this.mPkgName = pkgName;
        setWillNotDraw(true);
        // Must come before the animator setup because it loads the interpolator both animators
        // take.
        initVariable();
        initBubbleAnimator();
        // Only posts the start; the slide-in needs the icon's measured height, which is not known
        // until layout.
        startBubbleInitAnimator();
        initDisappearBubbleAnimator();
        // Card transfers report status through FaDeviceStateManager keyed by token; every other
        // scene listens to continuity task changes. getDisAppearFloatWindowView unregisters both.
        if ("CATEGORY_FA".equals(scene)) {
            initStateChangeListener();
        } else {
            initContinuityTaskListener();
        }
    }

    private void setConnectingState() {
        setState(ContinuityState.CONNECTING);
    }

    /**
     * Called from the startContinuity result callback. On failure the state stays DEFAULT, so the
     * bubble can be tapped again.
     */
    private void onContinuityStarted(Device device, boolean isSuccess) {
        HwLog.warn(TAG, "start continuity. isSuccess:", isSuccess);
        if (!isSuccess) {
            return;
        }
        doAfterStartSuccess(device);
    }

    /**
     * 气泡支持自动计算最大宽度：需要在宿主布局（RelativeLayout）下定义气泡布局，并指定好距屏幕左右两边的最小distance
     */
    private void checkBubbleLayoutMaxWidth() {
        if (mRecommendIconView == null) {
            return;
        }
        if (mContext == null) {
            return;
        }
        // The column system supplies the screen margin, column count, gutter and column width used
        // to centre a four-column-wide bubble.
        final HwColumnSystem maxWidthHelper = new HwColumnSystem(mContext);
        maxWidthHelper.setColumnType(COLUMN_COUNT_DEFAULT);
        int parentMinTouBordersPadding = maxWidthHelper.getMargin();
        int columnCount = maxWidthHelper.getTotalColumnCount();
        int columnGutter = maxWidthHelper.getGutter();
        float columnWidth = maxWidthHelper.getSingleColumnWidth();
        View viewContainer = mRecommendIconView.findViewById(R.id.recommend_devices_layout);
        if (viewContainer == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = viewContainer.getLayoutParams();
        if (!(layoutParams instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layoutParams;
        // With fewer than four columns the layout keeps its own margins and the manager's maximum
        // width is left unchanged.
        if (columnCount < COLUMN_COUNT_DEFAULT) {
            return;
        }
        // Each side gets half of the surplus columns plus the base padding. Example: 8 columns of
        // width 40 with gutter 12 and padding 24 give (8-4)/2*52 + 24 = 128 per side, so on a 1080
        // px screen the maximum width is 1080 - 256 = 824. Dividing by the float HALF keeps half
        // columns, so 5 columns give 26 + padding.
        int margin = (int) ((columnCount - COLUMN_COUNT_DEFAULT) / HALF * (columnWidth + columnGutter));
        margin += parentMinTouBordersPadding;
        lp.setMargins(margin, lp.topMargin, margin, lp.bottomMargin);
        int maxWidth = ScreenUtil.getScreenWidthByDisplayMetrics(mContext) - margin - margin;
        mRecommendDeviceManager.setBubbleMaxWidth(maxWidth);
        HwLog.info(TAG, "checkBubbleLayoutMaxWidth");
    }

    /**
     * Records a start action: the decision service gets a start-action event with the package name
     * and a bubble click source, card scenes also get a select event, and ReporterUtil logs the
     * operation, the connecting device under token@networkId with the current time, and the
     * recommended list.
     */
    private void continueReport(Device device) {
        Map<String, Object> currentAppInfo = new HashMap<>();
        currentAppInfo.put("packageName", mPkgName);
        currentAppInfo.put("clickSource", "bubble");
        DecisionManager decisionManager = DecisionManager.getInstance();
        decisionManager.bindAndExecute(SubscribeUtil.buildNotifyUserActionParams(
                "start-action", mScene, device, currentAppInfo), null);
        if ("CATEGORY_FA".equals(mScene)) {
            decisionManager.bindAndExecute(decisionManager.buildNotifyUserActionParams(
                    "select", device.getDeviceId()), null);
        }

        ReporterUtil.reportUserOperation(mScene, "start-action", device,
                2, getPackageName());
        ReporterUtil.addConnectingDevice(mToken + "@" + device.getNetworkId(),
                System.currentTimeMillis());
        ReporterUtil.reportContinueRecommendDevice(mScene, mDeviceList, getPackageName());
    }

    private void doAfterStartSuccess(Device device) {
        HwLog.info(TAG, "doUserItemClick-->remove dismiss view message");
        // Cancels the pending auto-dismiss so the bubble stays up while the connection proceeds.
        mHandler.removeMessages(MSG_DISMISS_FLOAT_WINDOW_VIEW);
        // Posted rather than applied directly, so the CONNECTING update runs on the view's thread
        // after this caller has released LOCK.
        post(this::setConnectingState);
        // 执行过接流转操作
        ControlCenterUtil.setNewProcessHasAction();

        continueReport(device);
    }

    private void doUserItemClick() {
        // Counted before any checks, so a tap that ends up doing nothing is still counted.
        ReporterUtil.incrementOperatedDeviceCount(); // 气泡被点击次数统计
        if (mDeviceList == null || mDeviceList.isEmpty()) {
            HwLog.warn(TAG, "mDeviceList is empty, doUserItemClick returns");
            return;
        }
        final Device currentDevice = mDeviceList.get(0);
        if (currentDevice == null) {
            HwLog.warn(TAG, "currentDevice is null, doUserItemClick returns");
            return;
        }
        HwLog.warn(TAG, "doUserItemClick,device:", currentDevice.getMaskedId(),
            ", name:", currentDevice.getDeviceName());
        if (mRecommendDeviceManager != null) {
            mRecommendDeviceManager.setMaskDeviceId(currentDevice.getMaskedId());
        }
        // Checking the status under LOCK stops a second tap from starting another transfer once
        // the state has left DEFAULT.
        synchronized (LOCK) {
            if (mDeviceStatus != ContinuityState.DEFAULT) {
                HwLog.info(TAG, "skipped item clicked state: " + mDeviceStatus);
                return;
            }
            if ("CATEGORY_FA".equals(mScene)) {
                // The card transfer reports success synchronously, so follow-up work runs right
                // here; the other branch waits for its callback.
                boolean isSuccess = FaTransferManager.getInstance()
                        .startTransfer(currentDevice, mScene,
                        2, mToken);
                if (!isSuccess) {
                    HwLog.warn(TAG, "start continuity not called");
                    return;
                }
                doAfterStartSuccess(currentDevice);
            } else {
                // The start target passed to the service differs depending on whether the bubble
                // was opened from a notification.
                int startTarget = isFromNotification
                        ? 9
                        : 2;
                ContinuityServiceUtil.startContinuity(currentDevice, mScene, startTarget,
                        result -> onContinuityStarted(currentDevice, result));
            }
        }
    }

    /**
     * Moves the icon from fully above the view (fraction 0, top margin -height) to its rest
     * position (fraction 1, top margin mOffsetY - height). Example: rest margin 60 and height 120
     * give mOffsetY 180, so fraction 0.5 gives 90 - 120 = -30.
     */
    private void updateInitBubblePosition(ValueAnimator valueAnimator) {
        float currentValue = valueAnimator.getAnimatedFraction();
        ViewGroup.LayoutParams iconLayoutParams = mRecommendIconView.getLayoutParams();
        if (iconLayoutParams instanceof LayoutParams) {
            LayoutParams tempLayoutParams = (LayoutParams) iconLayoutParams;
            tempLayoutParams.topMargin = (int) (currentValue * mOffsetY - mRecommendIconView.getHeight());
            mRecommendIconView.setLayoutParams(tempLayoutParams);
        }
        postInvalidate();
    }

    /**
     * Mirror of the slide-in: the value runs from 1 to 0, taking the top margin from its rest
     * position back to minus the icon height. The layout change is posted instead of applied in
     * the update callback.
     */
    private void updateDisappearPosition(ValueAnimator valueAnimator) {
        float currentValue = (float) valueAnimator.getAnimatedValue();
        ViewGroup.LayoutParams iconLayoutParams = mRecommendIconView.getLayoutParams();
        if (iconLayoutParams instanceof LayoutParams) {
            LayoutParams tempLayoutParams = (LayoutParams) iconLayoutParams;
            tempLayoutParams.topMargin = (int) (currentValue * mOffsetY) - mRecommendIconView.getHeight();
            final LayoutParams layoutParams = tempLayoutParams;
            post(() -> applyIconLayoutParams(layoutParams));
        }
        postInvalidate();
    }

    private String getPackageName() {
        return RemoteRegisterBusiness.getInstance().getPackageName(mToken);
    }

    private void applyIconLayoutParams(LayoutParams layoutParams) {
        mRecommendIconView.setLayoutParams(layoutParams);
    }

    private void initBubbleAnimator() {
        mBubbleInitAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(BUBBLE_INIT_DURATION);
        mBubbleInitAnimator.setInterpolator(mFrictionCurveInterpolator);
        // The bubble animator listener code 101 marks the slide-in; its start schedules
        // auto-dismiss and its end unlocks touches.
        mBubbleInitAnimator.addUpdateListener(valueAnimator -> updateInitBubblePosition(valueAnimator));
        // 101: 气泡出现动画
        mBubbleInitAnimator.addListener(new BubbleAnimatorListener(101));
    }

    /**
     * 初始化接流转任务监听
     */
    private void initContinuityTaskListener() {
        ContinuityServiceUtil.registerCallback(TAG, new IContinuityServiceCallback.Stub() {
            @Override
            public void onDeviceListChange(String userId, List<Device> devices) {
                //float view does not care device change
                HwLog.info(TAG, " float view ignore list change");
            }

            @Override
            public void onProcessDone(Device device, ContinuityTask task) {
                //float view does not care process done
                HwLog.debug(TAG, " float view does not care process done");
            }

            // Change type 1 is ignored; every other change forwards the full task list to
            // onTaskUpdate.
            @Override
            public void onTaskChange(List<ContinuityTask> taskList, int changeType) {
                if (changeType == 1) {
                    return;
                }
                HwLog.info(TAG, " float view tasks change " + taskList.size());
                onTaskUpdate(taskList);
            }

            @Override
            public void showToast(int type) {
                ToastUtil.showToast(type);
            }
        });
    }

    private void initDisappearBubbleAnimator() {
        // Runs 1 to 0 so updateDisappearPosition can reuse the slide-in formula in reverse;
        // listener code 106 marks the slide-out.
        mBubbleDisappearAnimator = ValueAnimator.ofFloat(1.0f, 0.0f).setDuration(FLOAT_WINDOW_VIEW_DISAPPEAR_DURATION);
        mBubbleDisappearAnimator.setInterpolator(mFrictionCurveInterpolator);
        mBubbleDisappearAnimator.addUpdateListener(valueAnimator -> updateDisappearPosition(valueAnimator));
        // 106: 气泡消失动画
        mBubbleDisappearAnimator.addListener(new BubbleAnimatorListener(106));
    }

    /**
     * 初始化卡片接流转状态监听
     */
    private void initStateChangeListener() {
        FaDeviceStateManager.getInstance().registerStateChangedCallback(String.valueOf(mToken),
                deviceState -> onDeviceStateChanged(deviceState));
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initVariable() {
        // The touch listener only marks that the icon got ACTION_DOWN; the click itself is fired
        // from this view's onTouchEvent on ACTION_UP.
        mRecommendIconView = findViewById(R.id.default_recommend_layout_icon);
        mRecommendIconView.setOnTouchListener((view, motionEvent) -> onIconTouch(view, motionEvent));
        Interpolator interpolator = AnimationUtils.loadInterpolator(mContext,
                34078893);
        mFrictionCurveInterpolator = interpolator;
        mRecommendDeviceManager = new RecommendDeviceManager();
        // Reads element 0 of the device list, so an empty or null list throws here during
        // construction.
        mRecommendDeviceManager.buildAnimators(this);
        mRecommendDeviceManager.setDeviceTypeAndName(mDeviceList.get(0));
        ViewGroup.LayoutParams iconLayoutParams = mRecommendIconView.getLayoutParams();
        if (iconLayoutParams instanceof LayoutParams) {
            HwLog.info(TAG, " device marginTop is " + ((LayoutParams) iconLayoutParams).topMargin);
        }
    }

    /**
     * Reports false during slide-out, so a tap at that point is treated as outside.
     */
    private boolean isInSideFloatWindowView() {
        if (!isDisappearAnimator) {
            return mRecommendIconViewRect.contains(mRawX, mRawY);
        }
        return false;
    }

    private void updateState(ContinuityState state) {
        setState(state);
    }

    /**
     * Only updates for this bubble's token and device apply. Example: with token 7 and network id
     * abc, "7@abc" is accepted, while "8@abc" and "7@xyz" are dropped.
     */
    private void onDeviceStateChanged(DeviceState deviceState) {
        HwLog.info(TAG, "deviceId:", StringUtils.mask(deviceState.getDeviceId()),
            ",state:", deviceState.getContinuityState());
        Device currentDevice = mDeviceList.get(0);
        if (!deviceState.getDeviceId().startsWith(mToken + "@")) {
            return;
        }
        // Takes everything after the first @; an id ending in @ yields an empty string and is
        // rejected below.
        String mappedDeviceId = deviceState.getDeviceId().substring(
            deviceState.getDeviceId().indexOf("@") + 1);
        if (TextUtils.isEmpty(mappedDeviceId)
            || !mappedDeviceId.equals(currentDevice.getNetworkId())) {
            return;
        }
        final ContinuityState status = deviceState.getContinuityState();
        HwLog.debug(TAG, "onContinuityTaskChange: ", status);
        post(() -> updateState(status));
    }

    /**
     * Returning false on ACTION_DOWN leaves the event unconsumed by this listener after recording
     * the flag; every other action is consumed.
     */
    private boolean onIconTouch(View v, MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            HwLog.debug(TAG, "device: ACTION_DOWN");
            synchronized (CLICK_LOCK) {
                isDeliveredGestureEvents = true;
                return false;
            }
        }
        return true;
    }

    /**
     * Synchronized on this view, unlike setState, which uses the static LOCK. An empty list resets
     * the bubble to DEFAULT; otherwise the first task that targets the recommended device's id
     * sets the state, and if none matches nothing changes.
     */
    private synchronized void onTaskUpdate(List<ContinuityTask> continuityTaskList) {
        if (continuityTaskList.isEmpty()) {
            HwLog.debug(TAG, "continuity task is empty");
            post(this::setDefaultState);
            return;
        }
        Device hiPlayDevice = mDeviceList.get(0);
        for (ContinuityTask task : continuityTaskList) {
            Device taskTargetDevice = task.getTargetDevice();
            if (taskTargetDevice == null || !hiPlayDevice.getDeviceId().equals(taskTargetDevice.getDeviceId())) {
                continue;
            }
            final ContinuityState status = task.getStatus();
            HwLog.debug(TAG, "onContinuityTaskChange: ", status);
            post(() -> this.updateTaskState(status));
            return;
        }
    }

    private void setDefaultState() {
        setState(ContinuityState.DEFAULT);
    }

    private void updateTaskState(ContinuityState state) {
        setState(state);
    }

    /**
     * Only a bubble still in DEFAULT, meaning no transfer was started from it, hands its
     * recommendation to RecommendNotificationUtil.
     */
    private void sendNotification() {
        if (mDeviceList == null || mDeviceList.isEmpty()) {
            HwLog.error(TAG, "sendNotification, mDeviceList is null or empty");
            return;
        }
        if (mDeviceStatus != ContinuityState.DEFAULT) {
            HwLog.error(TAG, "sendNotification, mDeviceStatus:", mDeviceStatus);
            return;
        }
        RecommendContent content = new RecommendContent(mScene, mDeviceList.get(0),
                mPkgName, mToken);
        RecommendNotificationUtil.sendNotification(content);
    }

    /**
     * Inner handler bound to the main looper; the weak reference only decides whether the message
     * is still acted on.
     */
    private class DismissHandler extends Handler {
        private WeakReference<FloatBubbleView> viewRef;

        DismissHandler(FloatBubbleView view) {
            super(Looper.getMainLooper());
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_DISMISS_FLOAT_WINDOW_VIEW) {
                return;
            }
            FloatBubbleView floatBubbleView = viewRef.get();
            if (floatBubbleView == null) {
                HwLog.error(TAG, "float window view is null");
                return;
            }
            HwLog.info(TAG, "handle dismiss view,it will dismiss");
            // The notification and hide report follow only when FloatWindowViewManager says it
            // actually dismissed something, so a repeated message does not send them twice.
            if (FloatWindowViewManager.dismiss()) {
                sendNotification();
                ReporterUtil.reportHidePop("huawei.intent.category.hiplay.HIDE_POPUP");
            }
        }
    }

    /**
     * A repeated state is ignored, and CONTINUING, CONNECT_FAILED and ERROR are final: once
     * reached, later changes are dropped. LOCK is static, so every bubble instance shares this
     * critical section.
     */
    private void setState(ContinuityState state) {
        synchronized (LOCK) {
            if (state == this.mDeviceStatus) {
                HwLog.info(TAG, " status is not change! state: " + mDeviceStatus);
                return;
            }
            final ContinuityState ignoreStateOnShowing = ContinuityState.CONTINUING;
            final ContinuityState ignoreStateOnFailed = ContinuityState.CONNECT_FAILED;
            final ContinuityState ignoreStateOnError = ContinuityState.ERROR;
            if (this.mDeviceStatus == ignoreStateOnShowing
                    || this.mDeviceStatus == ignoreStateOnFailed
                    || this.mDeviceStatus == ignoreStateOnError) {
                HwLog.info(TAG, " ignore status change! " + state);
                return;
            }
            // Text and background are updated before the DEFAULT check below, so a
            // DEFAULT-to-INTERRUPTED or DEFAULT-to-NOT_WORK update changes the look but leaves
            // mDeviceStatus at DEFAULT.
            ContextThemeWrapper targetContext = new ContextThemeWrapper(getContext(),
                    33947656);
            mRecommendDeviceManager.setRecommendTextFeatureByState(state, targetContext);
            mRecommendDeviceManager.setRecommendDeviceBackgroundByState(state, targetContext);
            if (this.mDeviceStatus == ContinuityState.DEFAULT
                    && (state == ContinuityState.INTERRUPTED
                            || state == ContinuityState.NOT_WORK)) {
                HwLog.info(TAG, "skip dft to interrupted");
                return;
            }
            HwLog.info(TAG, "setState: " + state);
            // Runs before mDeviceStatus is assigned, so setTextAndAnimator still sees the previous
            // state, which is handed to startConnectAnimator.
            setTextAndAnimator(state);
            this.mDeviceStatus = state;
            if (!isDisappearAnimator) {
                final ContinuityState ignoreDismissStateOnConnecting = ContinuityState.CONNECTING;
                // CONNECTING keeps the bubble visible while the connection runs; any other state
                // queues a dismiss one second later unless slide-out has begun.
                if (state != ignoreDismissStateOnConnecting) {
                    HwLog.info(TAG, "setState-->send delay dismiss view message");
                    mHandler.sendEmptyMessageDelayed(MSG_DISMISS_FLOAT_WINDOW_VIEW,
                            DISAPPEAR_ANIMATION_DELAY_TIME);
                }
            }
        }
    }

    private void setTextAndAnimator(ContinuityState state) {
        if (mRecommendDeviceManager == null) {
            HwLog.warn(TAG, "setTextAndAnimator mContinuityAnimator is null");
            return;
        }
        // CONNECT_FAILED and ERROR share the failure text and both stop the animation as
        // CONNECT_FAILED; states not listed keep the current text and stop with their own value.
        switch (state) {
            case CONNECTING:
                mRecommendDeviceManager.setRecommendText("");
                mRecommendDeviceManager.startConnectAnimator(mDeviceStatus);
                break;
            case CONTINUING:
                mRecommendDeviceManager.setRecommendText("");
                mRecommendDeviceManager.stopConnectAnimator(ContinuityState.CONTINUING);
                break;
            case INTERRUPTING:
                mRecommendDeviceManager.setRecommendText("");
                mRecommendDeviceManager.stopConnectAnimator(ContinuityState.INTERRUPTING);
                break;
            case CONNECT_FAILED:
            case ERROR:
                mRecommendDeviceManager.setRecommendText(R.string.bubble_hop_failed);
                mRecommendDeviceManager.stopConnectAnimator(ContinuityState.CONNECT_FAILED);
                break;
            default:
                mRecommendDeviceManager.stopConnectAnimator(state);
                break;
        }
    }

    private void startBubbleInitAnimator() {
        post(() -> onBubbleLayoutReady());
    }

    /**
     * Guarded by isDisappearAnimator, so a call during slide-out does not restart it.
     */
    private void startDisAppearAnimation() {
        HwLog.info(TAG, "mBubbleDisappearAnimator--->1");
        if (isDisappearAnimator) {
            HwLog.info(TAG, " mBubbleDisappearAnimator has been executed!");
            return;
        }
        if (mBubbleDisappearAnimator != null) {
            HwLog.info(TAG, " mBubbleDisappearAnimator will execute");
            mBubbleDisappearAnimator.start();
            HwLog.info(TAG, "mBubbleDisappearAnimator executed");
        } else {
            HwLog.info(TAG, "mBubbleDisappearAnimator is null");
        }
    }

    /**
     * A press inside the click rectangle does nothing here and waits for ACTION_UP; a press
     * anywhere else dismisses the bubble and, if the dismiss took effect, reports a manual hide
     * and sends the notification.
     */
    private void touchEventForActionDown(MotionEvent ev) {
        mRawX = ev.getX();
        mRawY = ev.getY();
        HwLog.info(TAG, "mRawX:" + mRawX + " mRawY:" + mRawY + " "
            + mRecommendIconViewRect + ", "
            + mRecommendIconViewRect.contains(mRawX, mRawY));
        if (isInSideFloatWindowView()) {
            return;
        }
        if (FloatWindowViewManager.dismiss()) {
            HwLog.info(TAG, "dismiss bubble");
            ReporterUtil.reportHidePop("huawei.intent.category.hiplay.MANUAL_HIDE_POPUP");
            sendNotification();
        }
    }

    /**
     * The click fires only when the icon's own listener saw the matching ACTION_DOWN, and the flag
     * is cleared afterwards so a later ACTION_UP cannot repeat it.
     */
    private void touchEventForActionUp() {
        synchronized (CLICK_LOCK) {
            if (!isDeliveredGestureEvents) {
                return;
            }
            HwLog.info(TAG, "touchEventForActionUp1");
            doUserItemClick();
            isDeliveredGestureEvents = false;
        }
    }

    private void onBubbleLayoutReady() {
        checkBubbleLayoutMaxWidth();
        // The rest position is 8 dp below the status bar minus the shadow radius. Example: at
        // density 3 with a 72 px status bar and a 30 px shadow, 24 + 72 - 30 = 66.
        int topInitMargin = ScreenUtil.convertDipToPx(mContext, HEIGHT_INIT_MARGIN)
                + UiUtil.getStatusBarHeight(mContext)
                - (int) mContext.getResources().getDimension(R.dimen.bubble_shadow_radius);
        mOffsetY = topInitMargin + mRecommendIconView.getHeight();
        // The click rectangle spans the icon's horizontal bounds and its final vertical position,
        // from the rest top margin down to mOffsetY.
        mRecommendIconViewRect = new RectF(mRecommendIconView.getLeft(), topInitMargin,
                mRecommendIconView.getRight(), mOffsetY);
        // Started only after the offset is known, because the slide-in update reads mOffsetY.
        mBubbleInitAnimator.start();
        HwLog.info(TAG, " clickable rect is " + mRecommendIconViewRect);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        HwLog.warn(TAG, "dispatchKeyEvent event--->" + event);
        if (event == null) {
            HwLog.warn(TAG, "dispatchKeyEvent event is null");
            return false;
        }
        HwLog.debug(TAG, "dispatch code:", event.getKeyCode(),
            "action:", event.getAction());
        if (event.isCanceled()) {
            HwLog.debug(TAG, "key event canceled: ", event.getKeyCode());
            return false;
        }
        boolean isDown = event.getAction() == KeyEvent.ACTION_DOWN;
        int keyCode = event.getKeyCode();
        // Only a HOME or BACK press (ACTION_DOWN) is consumed; every other key, and every key
        // release, returns false without calling super, so child views never see them.
        if (keyCode != KeyEvent.KEYCODE_HOME && keyCode != KeyEvent.KEYCODE_BACK
                || !isDown) {
            HwLog.info(TAG, "stop dispatch to child");
            return false;
        }
        HwLog.info(TAG, "dispatchKeyEvent--->dismiss view");
        FloatWindowViewManager.dismiss();
        // Unlike the handler path, the notification is attempted here whatever dismiss() returns;
        // sendNotification still skips it unless the state is DEFAULT.
        sendNotification();
        return true;
    }

    /**
     * Starts the slide-out and unregisters both status callbacks, so no further state updates
     * arrive while the bubble leaves.
     */
    public void getDisAppearFloatWindowView() {
        startDisAppearAnimation();
        FaDeviceStateManager.getInstance().unregisterStateChangedCallback(
                String.valueOf(mToken));
        ContinuityServiceUtil.unregisterCallback(TAG);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        HwLog.info(TAG, "onDetachedFromWindow-->remove dismiss view message");
        // Drops any queued dismiss so the handler cannot act on a bubble that has already been
        // removed.
        mHandler.removeMessages(MSG_DISMISS_FLOAT_WINDOW_VIEW);
        mRecommendDeviceManager.clearAnimators();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Refuses touches during either animation; returning false here means this view does not
        // receive the rest of that gesture.
        if (isDisappearAnimator || isBubbleInitAnimator) {
            HwLog.info(TAG, "onTouchEvent return false ,because "
                    + "mIsDisappearAnimator is " + isDisappearAnimator + " and "
                    + "mIsBubbleInitAnimator is " + isBubbleInitAnimator);
            return false;
        }

        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchEventForActionDown(event);
                break;
            case MotionEvent.ACTION_UP:
                touchEventForActionUp();
                break;
            default:
                //no need to handle
                break;
        }

        // Consuming every other event keeps ACTION_UP coming to this view after ACTION_DOWN.
        return true;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    private FloatBubbleView(Context context) {
        this(context, null);
    }

    private FloatBubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every public construction ends here, with the application context, so the layout is inflated
     * into this view before any field that depends on it is set.
     */
    private FloatBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        inflate(context, R.layout.recommend_layout_bubble, this);
        UiUtil.setDefaultDisplay(context);
    }

    /**
     * Animation type 101 is the slide-in and 106 the slide-out; other values do nothing.
     */
    private class BubbleAnimatorListener implements Animator.AnimatorListener {
        int animationType;

        BubbleAnimatorListener(int type) {
            this.animationType = type;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            switch (animationType) {
                case 101:
                    HwLog.info(TAG, "ViewAnimatorListener-->remove dismiss view message");
                    // Any earlier dismiss message is cleared before the five-second auto-dismiss
                    // is queued, so only one timer runs; bubbles opened from a notification get no
                    // timer.
                    mHandler.removeMessages(MSG_DISMISS_FLOAT_WINDOW_VIEW);
                    if (!isDisappearAnimator && !isFromNotification) {
                        HwLog.info(TAG,
                            "ViewAnimatorListener-->add delay 5 dismiss view message");
                        mHandler.sendEmptyMessageDelayed(MSG_DISMISS_FLOAT_WINDOW_VIEW,
                                BUBBLE_INIT_DELAY_TIME);
                    }
                    break;
                case 106:
                    isDisappearAnimator = true;
                    HwLog.info(TAG, "mBubbleDisappearAnimator started");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            switch (animationType) {
                case 101:
                    isBubbleInitAnimator = false;
                    // A bubble opened from a notification starts the transfer by itself as soon as
                    // it has slid in.
                    if (isFromNotification) {
                        doUserItemClick();
                    }
                    HwLog.info(TAG, " bubble animation end");
                    break;
                case 106:
                    isDisappearAnimator = false;
                    HwLog.info(TAG, " mBubbleDisappearAnimator animation end 1");
                    // The slide-out has already played, so the window is removed without a second
                    // animation.
                    FloatWindowViewManager.dismissWithoutAnimation();
                    HwLog.info(TAG, " mBubbleDisappearAnimator animation end 2");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            //no need to impl this function
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            //no need to impl this function
        }
    }
}
