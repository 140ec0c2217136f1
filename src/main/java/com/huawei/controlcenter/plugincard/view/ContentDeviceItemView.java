/*
 * Renders one device tile in a continuity device list and runs its continuity state machine. A tap
 * starts or stops continuity through ContinuityServiceUtil. Results and external task updates come
 * back through setState or updateStateByTask. setState is the main path for state changes: it
 * filters some transitions, rebuilds the art, back circle, status text and status animators for
 * the new state, runs per-state animations, and only then stores the state in mDeviceStatus, so
 * the helpers it calls still see the old state. A 6 s UI-handler timer reverts a PREPARING tile to
 * DEFAULT, and a 700 ms timer blocks repeated taps. App-transfer tasks play a tick, circle and
 * scale animation that ends by resetting the tile to DEFAULT.
 */
package com.huawei.controlcenter.plugincard.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.animation.ContinuityAnimator;
import com.huawei.controlcenter.base.utils.ContinuityServiceUtil;
import com.huawei.controlcenter.base.utils.DeviceSetIconUtil;
import com.huawei.controlcenter.base.utils.HeadsetIconUtil;
import com.huawei.controlcenter.base.utils.OldSceneUtil;
import com.huawei.controlcenter.base.utils.ToastUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.continuity.ContinuityManager;
import com.huawei.controlcenter.galaxy.view.SuperTerminalDeviceItemView;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.model.ServiceType;
import com.huawei.controlcenter.model.SpeakerProductId;
import com.huawei.controlcenter.plugincard.animation.LottieAnimatorListener;
import com.huawei.controlcenter.plugincard.animation.SpringScaleAnimator;
import com.huawei.controlcenter.plugincard.presenter.DevPluginManager;
import com.huawei.controlcenter.plugincard.presenter.WearDialogManager;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.AppInfoUtil;
import com.huawei.controlcenter.util.DeviceUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class ContentDeviceItemView extends ConstraintLayout {
    /**
     * Duration in ms of the 1.0 → 0.7 → 1.0 scale bounce that the device art plays when an app
     * transfer succeeds.
     */
    private static final int ANIMATOR_APPEAR_TIME = 250;

    /**
     * Lowest scale the device art reaches in the middle of that bounce.
     */
    private static final float ANIMATOR_CHANGE = 0.7f;

    private static final float ANIMATOR_DISAPPEAR = 0.0f;

    /**
     * Fade-out duration in ms of the small app icon when continuity is interrupted, so the icon
     * vanishes almost at once.
     */
    private static final int ANIMATOR_DISAPPEAR_TIME = 83;

    private static final float ANIMATOR_ORIGINAL = 1.0f;

    /**
     * Resting alpha of the back circle whenever the device is not plainly CONTINUING. The circle
     * fade animators move between 0 and this value.
     */
    private static final float BACK_IMAGE_ALPHA = 0.1f;

    /**
     * Start delay in ms shared by the circle, tick and small-icon fade-outs, so all three begin
     * together about 0.9 s after a transfer succeeds.
     */
    private static final int DELAY_GONE = 900;

    private static final int DURATION_DEVICE = 300;

    private static final int DURATION_GONE = 200;

    /**
     * 1 ms start delay or duration. It lets the circle's reset to alpha 0 land just before the
     * fade-in begins.
     */
    private static final int DURATION_START = 1;

    /**
     * Milliseconds during which taps are ignored after a handled tap.
     */
    private static final long FORBID_CLICK_TIME = 700;

    /**
     * Alpha for a tile that is not working or not supported, and the outer-layer alpha of inactive
     * layered art. IMAGE_NO_ALPHA minus this value gives the inactive inner alpha of 0.4.
     */
    protected static final float IMAGE_HALF_ALPHA = 0.6f;

    protected static final float IMAGE_NO_ALPHA = 1.0f;

    private static final String SCALEX = "scaleX";

    private static final String SCALEY = "scaleY";

    private static final String TAG = "DeviceItemView";

    /**
     * States in which the status line under the name is shown. Moving into or out of this set runs
     * the status appear or disappear animator in setStateText. Membership also picks the text
     * colour in setStatusTextFeatureByState.
     */
    private static final Set<ContinuityState> STATE_SHOW_TEXT = new HashSet<>(
            Arrays.asList(
                    ContinuityState.PREPARING,
                    ContinuityState.CONNECTING,
                    ContinuityState.CONNECT_FAILED,
                    ContinuityState.INTERRUPTING)
    );

    /**
     * Circle drawn behind the device art. It also holds the tile's accessibility description: type
     * name, device name and status word.
     */
    private ImageView mBackImage;


    // 启动动画父布局
    private ViewGroup mDeviceBusinessAllImage;

    // 启动中心图片
    private ImageView mBusinessTransImage;

    // 启动动画
    private LottieAnimationView mBusinessAnimation;

    /**
     * Built in setCircleViewAnimator. The start, visible and gone sets pulse the highlight circle
     * after a transfer succeeds.
     */
    private AnimatorSet mCircleGoneAnimators;

    private AnimatorSet mCircleStartAnimators;

    private AnimatorSet mCircleVisibleAnimators;

    /**
     * Runs the status-text and connect/interrupt animators. It is created lazily and cleared on
     * detach.
     */
    protected ContinuityAnimator mContinuityAnimator;

    /**
     * Device shown by this tile. It is declared volatile and is read by the posted runnables. Most
     * methods use it without a null check, so it must be set before attach or any state call.
     */
    protected volatile Device mDevice;

    private AnimatorSet mDeviceAnimators;

    /**
     * Container for the device art. On tiles other than SuperTerminalDeviceItemView it carries the
     * click and touch listeners, and its clickable flag follows setViewWorkState.
     */
    private ViewGroup mDeviceImage;

    private ViewGroup mDeviceInnerImage;

    private View mDeviceItem;

    private TextView mDeviceNameView;

    private TextView mDeviceStatusView;

    /**
     * Optional callback told about this tile's state changes. While it is null, no linkage updates
     * are sent.
     */
    private DevicesLinkage mDevicesLinkage;

    protected ImageView mFrontImageInner;

    protected ImageView mFrontImageOuter;

    protected ImageView mFullBigDeviceImage;

    protected ImageView mFullDeviceImage;

    private LottieAnimatorListener mLottieAnimatorListener;

    private ImageView mSmallIcon;

    private RelativeLayout mSmallIconLayout;

    /**
     * Frame animation of the transfer tick. While it runs, isSkipClick ignores taps on a transfer
     * tile.
     */
    private AnimationDrawable mTickDrawable;

    private AnimatorSet mTickGoneAnimators;

    private ImageView mTransferHighLightBackground;

    private ImageView mTransferSuccessImage;

    /**
     * True between a handled ACTION_DOWN and its UP or CANCEL. It keeps the press scale-down and
     * the restore paired.
     */
    private boolean isDownPress = false;

    /**
     * Set after the wear Lottie file and repeat count have been configured, so that setup happens
     * only once per view.
     */
    private boolean isInitialized = false;

    private float mMaxAlpha = 1.0f;

    private float mMaxScale = 1.0f;

    /**
     * Prepare-timeout action posted by startPrepareTimer. If the tile is still PREPARING after 6
     * s, it falls back to DEFAULT and calls updateLinkage with isStop true. Any other state means
     * a state change already arrived, so it only logs.
     */
    private final Runnable mResetState = new Runnable() {
        @Override
        public void run() {
            if (mDeviceStatus != ContinuityState.PREPARING) {
                HwLog.info(TAG, mDevice.getMaskedId() + " state has changed");
                return;
            }
            setState(ContinuityState.DEFAULT);
            if (mDevicesLinkage != null) {
                mDevicesLinkage.updateDeviceStat(mDevice, mDeviceStatus);
                mDevicesLinkage.updateLinkage(mDevice, true);
                HwLog.debug(TAG, mDevice.getMaskedId() + " reset other device");
            }
            HwLog.info(TAG, mDevice.getMaskedId() + " state reset to DEFAULT");
        }
    };

    /**
     * Re-enables taps FORBID_CLICK_TIME after startClickTimer disabled them.
     */
    private final Runnable mRestoresClick = () -> restoreItemClickable();

    /**
     * True when the current task is an app transfer. It changes transition filtering, the skip
     * rules, the status strings, the art styling and the success animation.
     */
    protected boolean isTransferTask = false;

    // 当前设备接续状态
    private ContinuityState mDeviceStatus = ContinuityState.DEFAULT;

    /**
     * Interpolator shared by every AnimatorSet built in this class. It is loaded by the two- and
     * three-argument constructors.
     */
    private Interpolator mInterpolatorSending;

    /**
     * Small-icon fade set. It is created on first use by setSmallIconContinuityDisappear and
     * retimed on every later call.
     */
    private AnimatorSet mSmallIconWithContinuityAnimators = null;

    /**
     * App icon taken from the latest task. While it is null, setDeviceSmallIcon hides the small
     * icon in every state.
     */
    private Drawable mDeviceSmallIcon = null;

    /**
     * App name used in the continued-tip toast. An empty value makes getContinuedTips return an
     * empty string.
     */
    private String mTransferAppName = null;

    /**
     * Cleared for FORBID_CLICK_TIME after each handled tap, then restored by mRestoresClick.
     */
    private boolean isClickable = true;

    private String mServiceType = null;

    /**
     * False dims the tile to IMAGE_HALF_ALPHA and makes the device image non-clickable.
     */
    private boolean isWork = true;

    public ContentDeviceItemView(Context context) {
        super(context);
    }

    public ContentDeviceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInterpolatorSending = AnimationUtils.loadInterpolator(context, 34078724);
    }

    public ContentDeviceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Loads the interpolator used by all animator sets.
        mInterpolatorSending = AnimationUtils.loadInterpolator(context, 34078724);
    }

    /**
     * Callback for the asynchronous start request. A failure goes through the same failure path as
     * the local pre-checks in doStartContinuity. Success changes nothing here.
     */
    private void onStartContinuityResult(boolean isSuccess) {
        if (!isSuccess) {
            showStartContinuityFailed();
        }
    }

    /**
     * Called when entering CONNECTING or PREPARING. A small-icon fade still running from an
     * earlier success or interruption is jumped to its end instead of being left to animate.
     */
    private void appearCycleAndTextAnimator() {
        if (mSmallIconWithContinuityAnimators != null && mSmallIconWithContinuityAnimators.isRunning()) {
            mSmallIconWithContinuityAnimators.end();
        }
    }

    /**
     * A failed stop request shows INTERRUPT_FAILED, which is not filtered when coming from
     * INTERRUPTING, and then a toast. The add and remove of the interrupting-device record bracket
     * the two failure reports.
     */
    private void onStopContinuityResult(boolean isSuccess) {
        if (!isSuccess) {
            HwLog.warn(TAG, "stop continuity not called");
            ContinuityState newState = ContinuityState.INTERRUPT_FAILED;
            setState(newState);
            ToastUtil.showToast(7101);
            ReporterUtil.addInterruptingDevice(mDevice.getDeviceId(), System.currentTimeMillis());
            ReporterUtil.setDeviceErrorCode(mDevice.getDeviceId(), 7402);
            ReporterUtil.reportContinueFailedDfx(mDevice, newState);
            ReporterUtil.reportContinueFailed(mDevice, newState);
            ReporterUtil.removeInterruptingDevice(mDevice.getDeviceId());
        }
    }

    /**
     * Only a CONNECTING or CONTINUING tile is stopped by a tap. Every other state starts
     * continuity.
     */
    private boolean canDoStopContinuity() {
        return Arrays.asList(ContinuityState.CONNECTING, ContinuityState.CONTINUING).contains(mDeviceStatus);
    }

    /**
     * Leaving PREPARING for any other state removes the pending mResetState, so the timeout cannot
     * revert a tile that has already moved on.
     */
    private void cancelPreparingTimerIfNeed(ContinuityState newState) {
        if (mDeviceStatus == ContinuityState.PREPARING && newState != ContinuityState.PREPARING) {
            HwLog.info(TAG, mDevice.getMaskedId() + " cancel prepare timer");
            ThreadPoolManager.getInstance().getUiHandler().removeCallbacks(mResetState);
        }
    }

    /**
     * Click handler of mDeviceImage. It stops for busy or blocked tiles, unsupported devices,
     * tiles outside a ContentDevicesListView and unknown device types. Wear devices open the
     * business dialog. All other devices go to doUserItemClick with type 1, which selects the
     * ToastUtil toasts in the peer radio checks.
     */
    private void deviceImageClick(View view) {
        HwLog.debug(TAG, "setOnClickListener view click");
        if (view == null) {
            HwLog.error(TAG, "view is null, OnClickListener returns");
            return;
        }
        if (isSkipClick() || !isClickable || !isSupportContinuity()) {
            HwLog.warn(TAG, "isSkipClick = " + isSkipClick() + " ,mIsClickable = " + isClickable
                    + " , " + isSupportContinuity());
            return;
        }
        // Searches every ancestor, not just the direct parent. The list's index of this device is
        // needed for reporting the start.
        Optional<ContentDevicesListView> result = getParentListView(view.getParent());
        if (!result.isPresent()) {
            HwLog.warn(TAG, "grandParent is not ContentDevicesListView, OnClickListener returns");
            return;
        }
        if (DeviceUtil.isUnKnowDevice(mDevice.getDeviceType())) {
            HwLog.warn(TAG, "onClick device is unKnow");
            return;
        }
        int deviceIndex = result.get().getDeviceIndex(mDevice);
        if (DeviceUtil.isWearDevice(mDevice)) {
            HwLog.info(TAG, "wearDevice showBusinessDialog type = " + mDevice.getDeviceType());
            showBusinessDialog();
        } else {
            doUserItemClick(deviceIndex, 1);
        }
    }

    /**
     * Enters PREPARING and arms the 6 s timer before any check. Each early failure then leaves
     * through showStartContinuityFailed, whose setState(CONNECT_FAILED) cancels that timer.
     * Returns true once the request is sent; the real outcome arrives later through
     * onStartContinuityResult.
     */
    private boolean doStartContinuity(String actualScene, int reportClickType, int index) {
        setState(ContinuityState.PREPARING);
        startPrepareTimer();
        // The scene resolved by the device replaces the clicked scene. It is used for reporting
        // and is also the scene passed to startContinuity and getContinuityParams.
        actualScene = mDevice.getActualScene(actualScene);
        ReporterUtil.reportUserOperation(actualScene, "start-action", mDevice, reportClickType);
        ReporterUtil.reportContinueDevice(actualScene, mDevice, reportClickType, index);
        if (DeviceUtil.isPrivateTempTrustedWithNoProfiles(mDevice)) {
            HwLog.info(TAG, "not need start continuity for private and no profiles");
            ToastUtil.showToast(getContext(), getContext().getString(R.string.msg_not_found_peer_device));
            showStartContinuityFailed();
            return false;
        }
        if (DeviceUtil.isTempTrustedAndNoAbility(mDevice)) {
            HwLog.info(TAG, "not need start continuity for no ability device");
            ToastUtil.showToast(getContext(), 7019);
            showStartContinuityFailed();
            return false;
        }
        ContinuityServiceUtil.startContinuity(mDevice, actualScene, reportClickType,
                getContinuityParams(mDevice, actualScene), isSuccess -> onStartContinuityResult(isSuccess));
        return true;
    }

    /**
     * Reports the single-camera category when the active service type is DistributedCamera, then
     * moves to INTERRUPTING and sends the stop. Always returns true, because the outcome arrives
     * through onStopContinuityResult.
     */
    private boolean doStopContinuity(String currentScene, int type) {
        ReporterUtil.reportUserOperation("DistributedCamera".equals(mServiceType)
                ? "CATEGORY_SINGLE_CAMERA" : currentScene,
                "stop-action", mDevice, type);
        setState(ContinuityState.INTERRUPTING);
        ContinuityServiceUtil.stopContinuity(mDevice, isSuccess -> onStopContinuityResult(isSuccess));
        return true;
    }

    /**
     * Returning true consumes the touch, so the click listener never runs. False lets the click
     * through. Unsupported devices show their status toast once, on ACTION_UP; deviceImageClick
     * then stops on the same check.
     */
    private boolean onDeviceImageTouch(View view, MotionEvent event) {
        if (isSkipClick() || !isClickable || !mDeviceImage.isClickable()) {
            return true;
        }
        if (!isSupportContinuity()) {
            if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
                ToastUtil.showToast(mDevice.getSupportContinuityStatus());
            }
            return false;
        }
        processTouchEvent(event);
        return false;
    }

    /**
     * Returns true when setState must drop the transition. It ignores CONTINUING→INTERRUPT_FAILED,
     * PREPARING→INTERRUPTED or INTERRUPTING, and NOT_WORK→INTERRUPTING. For transfer tasks,
     * CONTINUING→INTERRUPTED and DEFAULT→CONTINUING are also dropped: they are written to
     * mDeviceStatus, but no art, text or animation change is made.
     */
    private boolean filterStateChange(ContinuityState oldState, ContinuityState newState) {
        if (oldState == ContinuityState.CONTINUING && newState == ContinuityState.INTERRUPT_FAILED) {
            return true; // 不处理
        }
        if (oldState == ContinuityState.PREPARING
                && (newState == ContinuityState.INTERRUPTED || newState == ContinuityState.INTERRUPTING)) {
            return true;
        }
        if (oldState == ContinuityState.NOT_WORK && newState == ContinuityState.INTERRUPTING) {
            return true;
        }
        if (!isTransferTask) {
            return false;
        }
        if ((oldState == ContinuityState.CONTINUING && newState == ContinuityState.INTERRUPTED)
                || (oldState == ContinuityState.DEFAULT && newState == ContinuityState.CONTINUING)) {
            HwLog.info(TAG, "filter transfer " + mDeviceStatus + " to " + newState);
            setDeviceStatus(newState);
            return true;
        }
        return false;
    }

    private void restoreItemClickable() {
        HwLog.debug(TAG, "mRestoresClick set item clickable");
        isClickable = true;
    }

    /**
     * Every request carries the click time. Camera options are added only for the types the
     * type-name switch maps to phone and pad, and only in the single-camera scene. For example, a
     * pad in CATEGORY_SINGLE_CAMERA gets clickTime, cameraType=back and isExternalCall=true, while
     * a laptop gets clickTime alone.
     */
    private Map<String, Object> getContinuityParams(Device device, String actualScene) {
        Map<String, Object> params = new HashMap<>();
        params.put("clickTime", System.currentTimeMillis());
        if (!"00E".equals(device.getDeviceType()) && !"011".equals(
                device.getDeviceType())) {
            return params;
        }
        if ("CATEGORY_SINGLE_CAMERA".equals(actualScene)) {
            params.put("cameraType", "back");
            params.put("isExternalCall", true);
        }
        return params;
    }

    /**
     * Localized type prefix for the accessibility description. Any type not listed gives an empty
     * prefix, so the description starts with the name.
     */
    private String getDevTypeNameByDevice(Device device) {
        switch (device.getDeviceType()) {
            case "00E":
                return getResources().getString(R.string.phone);
            case "00B":
            case "00C":
                return getResources().getString(R.string.laptop);
            case "011":
                return getResources().getString(R.string.pad);
            case "A02":
                return getResources().getString(R.string.smart_display);
            case "00A":
                return getResources().getString(R.string.speaker);
            case "09C":
                return getResources().getString(R.string.tv);
            case "A0F":
                return getResources().getString(R.string.smart_book);
            case "06D":
                return getResources().getString(R.string.watch);
            case "06E":
                return getResources().getString(R.string.band);
            case "A09":
                return getResources().getString(R.string.printer);
            case "083":
                return getResources().getString(R.string.car);
            case "082":
                return getResources().getString(R.string.headset);
            default:
                return "";
        }
    }

    /**
     * Status word for the accessibility description. Every state except CONNECTING, CONTINUING and
     * INTERRUPT_FAILED reads as not connected, PREPARING included.
     */
    private String getDeviceStatusText(ContinuityState status) {
        HwLog.info(TAG, "getDeviceStatusText  newStatus = " + status);
        if (status == ContinuityState.DEFAULT) {
            return getResources().getString(R.string.not_connected);
        } else if (status == ContinuityState.CONNECTING) {
            return getResources().getString(R.string.collaboration_device_connecting);
        } else if (status == ContinuityState.CONTINUING) {
            return getResources().getString(R.string.collaboration_device_continuity_success);
        } else if (status == ContinuityState.INTERRUPT_FAILED) {
            return getResources().getString(R.string.collaboration_device_continuity_fail);
        } else {
            return getResources().getString(R.string.not_connected);
        }
    }

    /**
     * Chooses the art for icon type 2. Speakers pick single or group art from the stereo mode
     * (empty or "0" means single) and ignore isActive. Pads and all other devices pick tethering
     * or camera art by the tethering single-icon flag and isActive. For example, an inactive
     * non-pad, non-speaker device without tethering keeps the default camera-off art.
     */
    private int getFullBigDeviceImageResId(boolean isActive) {
        int id = R.drawable.ic_icon_collaboration_phone_camera_off;
        if ("00A".equals(mDevice.getDeviceType())) {
            String stereoMode = mDevice.getStereoMode();
            if (!TextUtils.isEmpty(stereoMode) && !"0".equals(stereoMode)) {
                id = R.drawable.ic_icon_collaboration_bluetooth_group_soundx;
            } else {
                id = R.drawable.ic_icon_collaboration_bluetooth_soundx;
            }
        } else if ("011".equals(mDevice.getDeviceType())) {
            if (mDevice.isSingleIconShow("CATEGORY_SINGLE_HW_TETHERING")) {
                id = isActive ? R.drawable.ic_icon_collaboration_pad_tethering_on
                        : R.drawable.ic_icon_collaboration_pad_tethering_off;
            } else {
                id = isActive ? R.drawable.ic_icon_collaboration_pad_camera_on :
                        R.drawable.ic_icon_collaboration_pad_camera_off;
            }
        } else {
            if (mDevice.isSingleIconShow("CATEGORY_SINGLE_HW_TETHERING")) {
                id = isActive ? R.drawable.ic_icon_collaboration_phone_tethering_on
                        : R.drawable.ic_icon_collaboration_phone_tethering_off;
            } else if (isActive) {
                id = R.drawable.ic_icon_collaboration_phone_camera_on;
            }
        }
        return id;
    }

    /**
     * Recurses up the parent chain until a ContentDevicesListView is found. Reaching a null parent
     * gives an empty result.
     */
    private Optional<ContentDevicesListView> getParentListView(ViewParent parent) {
        if (parent == null) {
            HwLog.error(TAG, "parent is null");
            return Optional.empty();
        }
        HwLog.info(TAG, "isChildFromList parent = " + parent.getClass().getSimpleName());
        if (parent instanceof ContentDevicesListView) {
            return Optional.of((ContentDevicesListView) parent);
        } else {
            return getParentListView(parent.getParent());
        }
    }

    /**
     * Hides all four art variants. Callers then show the one that matches the icon type and state.
     */
    private void hideDeviceImage() {
        mFrontImageInner.setVisibility(GONE);
        mFrontImageOuter.setVisibility(GONE);
        mFullDeviceImage.setVisibility(GONE);
        mFullBigDeviceImage.setVisibility(GONE);
    }

    /**
     * Builds the transfer animators. Their target views must already be looked up, so this runs at
     * the end of onFinishInflate.
     */
    private void initAnimate() {
        setDeviceAnimator();
        setCircleViewAnimator();
        setTickAnimator();
    }

    /**
     * Wires the tap path. The touch listener scales the tile on press and may consume the event;
     * when it does not, the click listener runs deviceImageClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initDeviceOperateListener() {
        if (mDeviceImage == null) {
            HwLog.error(TAG, "mDeviceImage is null");
            return;
        }
        mDeviceImage.setClickable(true);
        mDeviceImage.setOnClickListener((view) -> deviceImageClick(view));
        mDeviceImage.setOnTouchListener((v, event) -> onDeviceImageTouch(v, event));
    }

    /**
     * Applies the pad or phone spacing as start and end margins. Only LinearLayout params are
     * changed. With other params, or none assigned yet, the call does nothing.
     */
    protected void initItemMargin() {
        // 获取设备间距
        int marginValue = getResources().getDimensionPixelOffset(UiUtil.isPadMode()
                ? R.dimen.device_item_padding_between_device_pad
                : R.dimen.device_item_padding_between_device);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
            params.setMarginStart(marginValue);
            params.setMarginEnd(marginValue);
            setLayoutParams(params);
        }
    }

    /**
     * Returns true, after a toast where the type allows one, when the peer's radios block a start.
     * A CONNECTING or CONTINUING tile always returns false, because the tap will stop it. Only the
     * first matching category is checked, in the order Wi-Fi, Bluetooth, then both.
     */
    private boolean isPeerDeviceOpenState(Device device, int type, ContinuityState deviceStatus) {
        if (deviceStatus.equals(ContinuityState.CONNECTING)
                || deviceStatus.equals(ContinuityState.CONTINUING)) {
            HwLog.info(TAG, "isPeerDeviceOpenState mDeviceStatus", deviceStatus);
            return false;
        }
        boolean checkWifiDeviceType = DeviceUtil.isNeedOpenWifiDeviceType(device);
        boolean checkBluetoothDeviceType = DeviceUtil.isNeedOpenBluetoothDeviceType(
                device);
        boolean checkWifiAndBTDeviceType = DeviceUtil.isNeedOpenWifiAndBTDeviceType(
                device);
        HwLog.debug(TAG, "checkPeerOpenState checkWifiDeviceType: ",
                checkWifiDeviceType, "checkBluetoothDeviceType: ", checkBluetoothDeviceType,
                "checkWifiAndBTDeviceType: ", checkWifiAndBTDeviceType);
        if (checkWifiDeviceType) {
            return showSupportWifiToast(type, device);
        }
        if (checkBluetoothDeviceType) {
            return showSupportBTToast(type, device);
        }
        if (checkWifiAndBTDeviceType) {
            return showSupportWifiAndBTToast(type, device);
        }
        return false;
    }

    /**
     * Taps are ignored while INTERRUPTING or PREPARING, and while a Bluetooth service is
     * CONNECTING. For transfer tasks they are also ignored while CONNECTING or CONTINUING, and
     * while the tick frames play.
     */
    private boolean isSkipClick() {
        if (mDeviceStatus == ContinuityState.INTERRUPTING || mDeviceStatus == ContinuityState.PREPARING) {
            HwLog.debug(TAG, "skip click when " + mDeviceStatus);
            return true;
        }
        if (ServiceType.isBluetoothService(mServiceType) && mDeviceStatus == ContinuityState.CONNECTING) {
            HwLog.debug(TAG, "skip click when bluetooth service");
            return true;
        }
        if (!isTransferTask) {
            return false;
        }
        if (mDeviceStatus == ContinuityState.CONNECTING || mDeviceStatus == ContinuityState.CONTINUING) {
            HwLog.debug(TAG, "connecting or continuing as transfer, skip click");
            return true;
        }
        if (mTickDrawable != null && mTickDrawable.isRunning()) {
            HwLog.debug(TAG, "transfer animator running, skip click");
            return true;
        }
        return false;
    }

    /**
     * Scales the whole tile down on press and back on release. A second DOWN without an UP only
     * logs and scales down again. UP or CANCEL restores the scale only after a recorded press, so
     * a lone UP does nothing.
     */
    private void processTouchEvent(MotionEvent event) {
        if (event == null) {
            return;
        }

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (isDownPress) {
                    HwLog.warn(TAG, "dispatchTouchEvent press error, we lost up or cancel event!");
                } else {
                    isDownPress = true;
                }
                SpringScaleAnimator.scaleAnimateTo(0, ContentDeviceItemView.this, true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDownPress) {
                    isDownPress = false;
                    SpringScaleAnimator.scaleAnimateTo(0, ContentDeviceItemView.this, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds three sets that startTransSuccessAnimator starts together. The start set holds the
     * highlight at alpha 0 for 1 ms. The visible set, after 1 ms, fades the highlight in over 300
     * ms while the back circle goes 0.1 → 0. The gone set, after 900 ms, reverses both over 200
     * ms, finishing at about 1.1 s.
     */
    private void setCircleViewAnimator() {
        mCircleStartAnimators = new AnimatorSet();
        ObjectAnimator imageViewAlphaImageViewStartAnimator = ObjectAnimator.ofFloat(
                mTransferHighLightBackground, ALPHA, 0f, 0f);
        mCircleStartAnimators.setInterpolator(mInterpolatorSending);
        mCircleStartAnimators.play(imageViewAlphaImageViewStartAnimator);
        mCircleStartAnimators.setDuration(DURATION_START);

        mCircleVisibleAnimators = new AnimatorSet();
        ObjectAnimator imageViewAlphaVisibleAnimator = ObjectAnimator.ofFloat(mTransferHighLightBackground, ALPHA,
                0f, 1f);
        ObjectAnimator backImageGoneAlphaAnimator = getBackImageGoneAnimator();
        mCircleVisibleAnimators.setInterpolator(mInterpolatorSending);
        mCircleVisibleAnimators.setStartDelay(DURATION_START);
        mCircleVisibleAnimators.play(imageViewAlphaVisibleAnimator)
                .with(backImageGoneAlphaAnimator);
        mCircleVisibleAnimators.setDuration(DURATION_DEVICE);

        ObjectAnimator imageViewAlphaImageViewGoneAnimator = ObjectAnimator.ofFloat(mTransferHighLightBackground, ALPHA,
                1f, 0f);
        ObjectAnimator backImageVisibleAlphaAnimator = getBackImageVisibleAnimator();
        mCircleGoneAnimators = new AnimatorSet();
        mCircleGoneAnimators.setInterpolator(mInterpolatorSending);
        mCircleGoneAnimators.play(imageViewAlphaImageViewGoneAnimator)
                .with(backImageVisibleAlphaAnimator);
        mCircleGoneAnimators.setStartDelay(DELAY_GONE);
        mCircleGoneAnimators.setDuration(DURATION_GONE);
    }

    /**
     * Passes the old state to the start animators, because setState has not yet stored the new
     * one. CONNECTING and PREPARING run the connect animator and INTERRUPTING the interrupt
     * animator. Every other state stops both.
     */
    private void setContinueLottieAnimation(ContinuityState newState) {
        if (mContinuityAnimator == null) {
            HwLog.warn(TAG, "setContinueLottieAnimation device is null", mDevice.getMaskedId());
            return;
        }
        HwLog.info(TAG, "setContinueLottieAnimation device ", mDevice.getMaskedId(), " state ", newState);
        mContinuityAnimator.setContinuityDeviceInfo(mDevice.getMaskedId(), mDevice.getIconType());
        if (newState == ContinuityState.CONNECTING || newState == ContinuityState.PREPARING) {
            mContinuityAnimator.startConnectAnimator(mDeviceStatus);
        } else if (newState == ContinuityState.INTERRUPTING) {
            mContinuityAnimator.startInterruptAnimator(mDeviceStatus);
        } else {
            mContinuityAnimator.stopConnectAnimator(newState, isTransferTask);
            mContinuityAnimator.stopInterruptAnimator(newState);
        }
    }

    /**
     * Sets the alpha of both layered art parts and shows or hides them together.
     */
    private void setDeviceAlphaAndVisibility(float frontAlphaInner, float frontAlphaOuter, int visibility) {
        mFrontImageInner.setAlpha(frontAlphaInner);
        mFrontImageOuter.setAlpha(frontAlphaOuter);
        mFrontImageInner.setVisibility(visibility);
        mFrontImageOuter.setVisibility(visibility);
    }

    /**
     * Scale bounce of 1.0 → 0.7 → 1.0 on both axes, over 250 ms after a 1 ms delay. On end, the
     * layered art is forced to its inactive alphas (inner 0.4, outer 0.6) and made visible.
     */
    private void setDeviceAnimator() {
        mDeviceAnimators = new AnimatorSet();
        ObjectAnimator deviceScaleAnimatorX = ObjectAnimator.ofFloat(mDeviceImage, SCALEX,
                ANIMATOR_ORIGINAL,
                ANIMATOR_CHANGE,
                ANIMATOR_ORIGINAL);
        ObjectAnimator deviceScaleAnimatorY = ObjectAnimator.ofFloat(mDeviceImage, SCALEY,
                ANIMATOR_ORIGINAL,
                ANIMATOR_CHANGE,
                ANIMATOR_ORIGINAL);
        mDeviceAnimators.setInterpolator(mInterpolatorSending);
        mDeviceAnimators.playTogether(
                deviceScaleAnimatorX,
                deviceScaleAnimatorY);
        mDeviceAnimators.setStartDelay(DURATION_START);
        mDeviceAnimators.setDuration(ANIMATOR_APPEAR_TIME);
        mDeviceAnimators.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setDeviceAlphaAndVisibility(IMAGE_NO_ALPHA - IMAGE_HALF_ALPHA, IMAGE_HALF_ALPHA, VISIBLE);
            }
        });
    }

    /**
     * Loads art for the device type into either mFullDeviceImage or the inner/outer pair. Which of
     * these is visible is decided separately by the icon type. For an unlisted type the previous
     * art stays and an error is logged.
     */
    private void setDeviceIcon(Device device) {
        switch (device.getDeviceType()) {
            case "00E":
                mFullDeviceImage.setImageResource(R.drawable.ic_public_devices_phone_filled);
                break;
            case "011":
                setIconResource("ic_device_pad_filled");
                break;
            case "00A":
                setSpeakerIconResource(device.getStereoMode(), device.getProductId());
                break;
            case "06D":
                mFrontImageInner.setImageResource(R.drawable.ic_icon_collaboration_watch_inner);
                mFrontImageOuter.setImageResource(R.drawable.ic_icon_collaboration_watch_outer);
                break;
            case "06E":
                mFrontImageInner.setImageResource(R.drawable.ic_icon_collaboration_band_inner);
                mFrontImageOuter.setImageResource(R.drawable.ic_icon_collaboration_band_outer);
                break;
            case "00B":
            case "00C":
                setIconResource("ic_device_matebook_filled");
                break;
            case "09C":
                setIconResource("ic_device_smartscreen_filled");
                break;
            case "A02":
                mFrontImageInner.setImageResource(R.drawable.ic_device_monitor_inner);
                mFrontImageOuter.setImageResource(R.drawable.ic_device_monitor_outer);
                break;
            case "A09":
                mFrontImageInner.setImageResource(R.drawable.ic_device_printer_inner);
                mFrontImageOuter.setImageResource(R.drawable.ic_device_printer_outer);
                break;
            case "A0F":
                mFrontImageInner.setImageResource(R.drawable.ic_icon_collaboration_smart_book_inner);
                mFrontImageOuter.setImageResource(R.drawable.ic_icon_collaboration_smart_book_outer);
                break;
            case "083":
                mFullDeviceImage.setImageResource(R.drawable.ic_device_car_filled);
                break;
            case "082":
                int resId = HeadsetIconUtil.getHeadsetIcon(getContext(), mDevice.getIconId());
                mFullDeviceImage.setImageResource(resId);
                break;
            default:
                HwLog.error(TAG, "set device status error! device type:", device.getDeviceType(),
                        "device status:", mDeviceStatus);
                break;
        }
    }

    /**
     * Icon type 2 uses the big single image and type 1 the full image. Any other value uses the
     * layered inner/outer pair.
     */
    private void setDeviceImageStyle(Boolean isActive) {
        if (mDevice.getIconType() == 2) {
            showFullBigDeviceImage(isActive);
        } else if (mDevice.getIconType() == 1) {
            setDistributeDeviceImageStyle(isActive);
        } else {
            setContinuityDeviceImageStyle(isActive);
        }
    }

    /**
     * Called before filtering in setState, so it sees every requested state, even dropped ones. A
     * transfer DEFAULT→CONTINUING change leaves the icon untouched. Otherwise the icon is shown
     * only for CONNECTING, CONTINUING and INTERRUPTING while an app icon is set. INTERRUPTED
     * leaves it as it is so its fade can play, and every other case hides it.
     */
    private void setDeviceSmallIcon(ContinuityState oldState, ContinuityState newState) {
        if (isTransferTask && oldState == ContinuityState.DEFAULT
                && newState == ContinuityState.CONTINUING) {
            return;
        }

        boolean toVisible = newState == ContinuityState.CONNECTING
                || newState == ContinuityState.CONTINUING;

        // && binds tighter than ||. The icon is hidden when the state is neither visible nor
        // INTERRUPTING, or when no icon is set.
        if (!toVisible && newState != ContinuityState.INTERRUPTING
                || mDeviceSmallIcon == null) {
            // 除了上面状态，小图标都隐藏
            if (newState != ContinuityState.INTERRUPTED) {
                mSmallIconLayout.setVisibility(View.GONE);
                HwLog.debug(TAG, "pkg icon ", mDevice.getMaskedId(), oldState, newState, isTransferTask);
            } else {
                HwLog.verbose(TAG, "do nothing interrupted");
            }
        } else {
            // 协同、接续时小图标显示
            mSmallIconLayout.setVisibility(View.VISIBLE);
            mSmallIcon.setImageDrawable(mDeviceSmallIcon);
            mSmallIconLayout.setAlpha(1.0f);
        }
    }

    /**
     * Rebuilds every visual from newState. It hides all art, reloads the name, description and
     * art, updates the status animators, shows art by state, restyles the back circle, then sets
     * the status text. It runs even when the state is unchanged.
     */
    private void setDeviceViewState(ContinuityState newState) {
        HwLog.info(TAG, "set device ", mDevice.getMaskedId(), " state ", newState);
        hideDeviceImage();
        setDeviceTypeAndName(mDevice, newState);
        setContinueLottieAnimation(newState);
        setFrontImageStyleByState(newState);
        setBackImageStyleByState(new ContextThemeWrapper(getContext(), 33947656), newState);
        setStateText(newState);
    }

    private void setIconResource(String iconName) {
        int id = DeviceSetIconUtil.getResIdFormRom(getContext(), iconName);
        mFullDeviceImage.setImageResource(id);
    }

    /**
     * Retimes the shared fade set, creating it on the first call. Callers call this before
     * starting the set. Success uses a 900 ms delay and 200 ms duration; interruption uses 0 ms
     * and 83 ms.
     */
    private void setSmallIconContinuityDisappear(int startDelay, int duration) {
        if (mSmallIconWithContinuityAnimators == null) {
            mSmallIconWithContinuityAnimators = new AnimatorSet();
            ObjectAnimator smallIconAlphaAnimator =
                    ObjectAnimator.ofFloat(mSmallIconLayout, ALPHA,
                            ANIMATOR_ORIGINAL, ANIMATOR_DISAPPEAR);
            mSmallIconWithContinuityAnimators.setInterpolator(mInterpolatorSending);
            mSmallIconWithContinuityAnimators.play(smallIconAlphaAnimator);
        }
        mSmallIconWithContinuityAnimators.setStartDelay(startDelay);
        mSmallIconWithContinuityAnimators.setDuration(duration);
    }

    /**
     * An empty or "0" stereo mode selects single-speaker art; any other value selects group art.
     * Two product families use bundled drawables, and all others load ROM resources by name.
     */
    private void setSpeakerIconResource(String stereoMode, String productId) {
        int id;
        boolean isSoundXFx = TextUtils.isEmpty(stereoMode) || "0".equals(stereoMode);

        if (SpeakerProductId.isSklkSpeaker(productId)) {
            id = isSoundXFx ? R.drawable.ic_icon_collaboration_sklk_single
                    : R.drawable.ic_icon_collaboration_sklk_group;
        } else if (SpeakerProductId.isGgrtSpeaker(productId)) {
            id = isSoundXFx ? R.drawable.ic_icon_collaboration_egrt_single
                    : R.drawable.ic_icon_collaboration_egrt_group;
        } else {
            id = isSoundXFx ? DeviceSetIconUtil.getResIdFormRom(getContext(), "ic_device_soundx_filled")
                    : DeviceSetIconUtil.getResIdFormRom(getContext(), "ic_device_soundx_group_filled");
        }

        mFullDeviceImage.setImageResource(id);
    }

    /**
     * Fades the tick from 1 to 0 over 200 ms after a 900 ms delay. setState(DEFAULT) in the end
     * listener hides the tick and highlight and finishes the transfer cycle.
     */
    private void setTickAnimator() {
        mTickGoneAnimators = new AnimatorSet();
        ObjectAnimator tickAlphaGoneAnimator = ObjectAnimator.ofFloat(mTransferSuccessImage, ALPHA,
                ANIMATOR_ORIGINAL, ANIMATOR_DISAPPEAR);
        mTickGoneAnimators.setInterpolator(mInterpolatorSending);
        mTickGoneAnimators.play(tickAlphaGoneAnimator);
        mTickGoneAnimators.setStartDelay(DELAY_GONE);
        mTickGoneAnimators.setDuration(DURATION_GONE);
        mTickGoneAnimators.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // 对勾消失后恢复默认状态
                setState(ContinuityState.DEFAULT);
            }
        });
    }

    /**
     * Wear devices open a dialog below the device art while the pairing loop plays. If the
     * super-terminal page flag is set, it is cleared and no dialog or animation is started.
     */
    private void showBusinessDialog() {
        if (WearDialogManager.getInstance().isStartSuperTerminalPage()) {
            HwLog.warn(TAG, "WearDialogManager start SuperTerminalPage");
            WearDialogManager.getInstance().setIsToSuperTerminalPage(false);
            return;
        }
        startWearDeviceAnimation();
        try {
            int[] location = new int[2];
            // location receives the inner art's screen x and y. Dialog Y is that y, minus the
            // status bar height outside pad mode, plus the art height and the name view's top. For
            // example, y 500, bar 40, height 120 and name top 130 give 710.
            mDeviceInnerImage.getLocationOnScreen(location);
            // 弹框显示在设备图片下方
            int dialogY = (UiUtil.isPadMode() ? location[1]
                    : location[1] - UiUtil.getStatusBarHeight(getContext()))
                    + mDeviceInnerImage.getMeasuredHeight() + mDeviceNameView.getTop();
            // In landscape the X is shifted by the name view's top offset; otherwise it is the
            // art's left edge.
            int dialogX = UiUtil.isLand(getContext()) ? location[0] + mDeviceNameView.getTop() : location[0];
            if (mDevice == null) {
                HwLog.warn(TAG, "showBusinessDialog device is null");
                return;
            }
            // Dismissing the dialog stops the pairing loop and restores the device art.
            WearDialogManager.getInstance().setOnDialogDismissListener(() -> stopWearDeviceAnimation());
            WearDialogManager.getInstance().showDialog(getContext(), dialogX, dialogY, mDevice);
        } catch (NumberFormatException e) {
            HwLog.error(TAG, "calculate dialog location numberFormatException");
        }
    }

    /**
     * Shows CONNECT_FAILED on this tile but reports DEFAULT to the linkage with isStop true. The
     * connecting-device record is added and removed around the failure reports.
     */
    private void showStartContinuityFailed() {
        HwLog.warn(TAG, "start continuity not called");
        ContinuityState newState = ContinuityState.CONNECT_FAILED;
        setState(newState);
        if (mDevicesLinkage != null) {
            mDevicesLinkage.updateDeviceStat(mDevice, ContinuityState.DEFAULT);
            mDevicesLinkage.updateLinkage(mDevice, true);
        }
        ReporterUtil.addConnectingDevice(mDevice.getDeviceId(), System.currentTimeMillis());
        ReporterUtil.setDeviceErrorCode(mDevice.getDeviceId(), 7402);
        ReporterUtil.reportContinueFailedDfx(mDevice, newState);
        ReporterUtil.reportContinueFailed(mDevice, newState);
        ReporterUtil.removeConnectingDevice(mDevice.getDeviceId());
    }

    /**
     * Returns false, meaning not blocked, when the device is a Bluetooth com type that has a BR
     * MAC. Otherwise type 1 and type 3 show a toast through different helpers and return true. Any
     * other type returns false without a toast.
     */
    private boolean showSupportBTToast(int type, Device device) {
        boolean isBtComType = DeviceUtil.isBtComType(device);
        boolean isExistBrMac = DeviceUtil.isExistBrMac(device);
        HwLog.debug(TAG, "showSupportBTToast isBtComType: ", isBtComType,
                "isExistBrMac: ", isExistBrMac);
        if (isBtComType && isExistBrMac) {
            return false;
        }
        if (type == 1) {
            ToastUtil.showToast(
                    8099);
            return true;
        } else if (type == 3) {
            ContinuityManager.showToast(
                    8299);
            return true;
        } else { //other
            return false;
        }
    }

    /**
     * Because of the short-circuit ||, the Bluetooth check and its toast run only when Wi-Fi did
     * not block, so at most one toast appears.
     */
    private boolean showSupportWifiAndBTToast(int type, Device device) {
        return showSupportWifiToast(type, device) || showSupportBTToast(type, device);
    }

    /**
     * Blocks only when the peer's Wi-Fi is reported closed. The toast and return value follow the
     * same type rules as the Bluetooth check.
     */
    private boolean showSupportWifiToast(int type, Device device) {
        boolean isWifiOpen = DeviceUtil.isWifiOpen(device);
        HwLog.debug(TAG, "showSupportWifiToast isWifiOpen: ", isWifiOpen);
        if (isWifiOpen) {
            return false;
        }
        if (type == 1) {
            ToastUtil.showToast(
                    8199);
            return true;
        } else if (type == 3) {
            ContinuityManager.showToast(
                    8399);
            return true;
        } else { //other
            return false;
        }
    }

    /**
     * Disables taps and posts mRestoresClick to re-enable them after 700 ms.
     */
    private void startClickTimer() {
        isClickable = false;
        ThreadPoolManager.getInstance().getUiHandler()
                .postDelayed(mRestoresClick, FORBID_CLICK_TIME);
    }

    /**
     * Arms the 6 s PREPARING timeout. cancelPreparingTimerIfNeed or removePrepareTimer removes it.
     */
    private void startPrepareTimer() {
        ThreadPoolManager.getInstance().getUiHandler()
                .postDelayed(mResetState, 6000L);
        HwLog.info(TAG, mDevice.getMaskedId() + " startPrepareTimer for 6000");
    }

    /**
     * Starts all transfer animators at the same moment, and their own start delays stagger them.
     * mSmallIconWithContinuityAnimators must already exist; toContinuityStateAnimator ensures this
     * by calling setSmallIconContinuityDisappear first.
     */
    private void startTransSuccessAnimator() {
        // 勾开始透明度变化
        mTickGoneAnimators.start();

        // 中心圈变化启动
        mCircleStartAnimators.start();

        // 中心圈可见动画
        mCircleVisibleAnimators.start();

        // 中心圈消失动画
        mCircleGoneAnimators.start();

        // 中心业务图片缩小放大动画
        mDeviceAnimators.start();

        // 修改小图标透明度为0
        mSmallIconWithContinuityAnimators.start();
    }

    /**
     * Replaces the device art with a looping pairing animation over a faint primary-tinted circle.
     * stopWearDeviceAnimation reverses this.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void startWearDeviceAnimation() {
        mDeviceBusinessAllImage.setVisibility(VISIBLE);
        mDeviceInnerImage.setVisibility(INVISIBLE);

        if (mBusinessTransImage != null) {
            Context context = new ContextThemeWrapper(getContext(), 33947656);
            mBusinessTransImage.setImageDrawable(context.getDrawable(R.drawable.ic_icon_back_48));
            int colorValue = UiUtil.getThemeColor(AppContextUtil.getContext(), android.R.attr.colorPrimary);
            mBusinessTransImage.setColorFilter(colorValue);
            mBusinessTransImage.setAlpha(BACK_IMAGE_ALPHA);
        }

        // The Lottie file and infinite repeat (-1) are set up once per view. The listener is
        // added whenever none is attached. Only progress and playback are reset on every call.
        if (!isInitialized) {
            isInitialized = true;
            UiUtil.setLottieAnimationViewJsonFile(mBusinessAnimation, "Pairing_loop_48dp.json");
            mBusinessAnimation.setRepeatCount(-1);
        }
        if (mLottieAnimatorListener == null) {
            mLottieAnimatorListener = new LottieAnimatorListener(TAG);
            mBusinessAnimation.addAnimatorListener(mLottieAnimatorListener);
        }
        mBusinessAnimation.setProgress(0);
        mBusinessAnimation.playAnimation();
    }

    /**
     * Cancels the loop, shows the art again and drops the listener, so the next start attaches a
     * new one.
     */
    private void stopWearDeviceAnimation() {
        mDeviceInnerImage.setVisibility(VISIBLE);
        mBusinessAnimation.cancelAnimation();
        mDeviceBusinessAllImage.setVisibility(GONE);
        if (mLottieAnimatorListener != null) {
            mBusinessAnimation.removeAnimatorListener(mLottieAnimatorListener);
            mLottieAnimatorListener = null;
        }
    }

    /**
     * Acts only for transfer tasks; plain continuity shows success through the active art and
     * accent circle instead. It schedules the small-icon fade at 900 ms, shows the tick and
     * highlight, starts the tick frames 300 ms later, starts the timed sets and toasts the
     * continued tip.
     */
    private void toContinuityStateAnimator() {
        // App接续
        if (isTransferTask) {
            HwLog.info(TAG, "do transfer", mDevice.getMaskedId());
            // 小图标延迟消失
            setSmallIconContinuityDisappear(DELAY_GONE, DURATION_GONE);
            mTransferSuccessImage.setImageResource(R.drawable.tick_gif);
            Drawable drawable = mTransferSuccessImage.getDrawable();
            // Only an AnimationDrawable is kept; otherwise mTickDrawable keeps its earlier value.
            if (drawable instanceof AnimationDrawable) {
                mTickDrawable = (AnimationDrawable) drawable;
            }
            mTransferSuccessImage.setVisibility(View.VISIBLE);
            mTransferHighLightBackground.setVisibility(View.VISIBLE);
            if (mTickDrawable == null) {
                HwLog.error(TAG, "mTickDrawable is null,should never be here");
                return;
            }

            // 延迟启动对勾动画
            ThreadPoolManager.getInstance().getUiHandler().postDelayed(() -> {
                HwLog.info(TAG, "tick start " + mDevice.getMaskedId());
                mTickDrawable.start();
            }, 300);
            startTransSuccessAnimator();

            // 弹接续提示
            showContinuedTips();
        }
    }

    /**
     * Fades the small icon out immediately over 83 ms.
     */
    private void toInterruptedStateAnimator() {
        // 小图标提前消失
        setSmallIconContinuityDisappear(0, ANIMATOR_DISAPPEAR_TIME);
        mSmallIconWithContinuityAnimators.start();
    }

    /**
     * Only a tile whose runtime class is SuperTerminalDeviceItemView can report clickable. Other
     * tiles always return false and take taps through the mDeviceImage listeners. Even on that
     * subclass, busy, blocked or unsupported tiles return false.
     */
    @Override
    public boolean isClickable() {
        String canonicalName = SuperTerminalDeviceItemView.class.getCanonicalName();
        if (!TextUtils.isEmpty(canonicalName) && !canonicalName.equals(getClass().getCanonicalName())) {
            return false;
        }

        if (isSkipClick() || !isClickable || !isSupportContinuity()) {
            return false;
        }
        return super.isClickable();
    }

    /**
     * False while no device is set.
     */
    public boolean isSupportContinuity() {
        return mDevice != null && mDevice.isSupportContinuity();
    }

    public boolean isTransferTask() {
        return isTransferTask;
    }

    /**
     * Draws the inactive art, makes sure the status animators are built, and reapplies theme
     * colours and state styling. mDevice is read at once, so it must be set before attach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        HwLog.info(TAG, "onAttached device:" + mDevice.getMaskedId() + " T41:" + System.nanoTime());

        if (mContinuityAnimator == null) {
            mContinuityAnimator = new ContinuityAnimator(1);
        }
        setDeviceImageStyle(false);
        initializeContinuityAnimator();
        refreshColorAndBackground();

        // 语音朗读
        setAccessibilityTraversalAfter(R.id.super_terminal_tips);
        setAccessibilityTraversalBefore(R.id.super_terminal_close);
    }

    /**
     * Reapplies theme colours and dismisses the wear dialog, whose position was computed from the
     * earlier layout.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshColorAndBackground();
        WearDialogManager.getInstance().dismissDialog(getContext());
    }

    /**
     * Clears the continuity animators. A later attach calls initializeContinuityAnimator again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        HwLog.info(TAG, "onDetached device:" + mDevice.getMaskedId() + " T41:" + System.nanoTime());
        if (mContinuityAnimator != null) {
            mContinuityAnimator.clearAnimators();
        }
    }

    /**
     * Looks up all child views first, then sets text sizes, listeners and animators, all of which
     * need those views.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        HwLog.debug(TAG, "onFinishInflate");
        initItemMargin();
        mDeviceImage = findViewById(R.id.device_image_all);
        mDeviceItem = findViewById(R.id.layout_device_item);
        mDeviceInnerImage = findViewById(R.id.device_image);
        mBackImage = findViewById(R.id.ic_continue_back_pic);  // 圈背景
        mFrontImageInner = findViewById(R.id.ic_continue_front_pic_inner);

        // 启动动画
        mDeviceBusinessAllImage = findViewById(R.id.device_business_image_all);
        mBusinessTransImage = findViewById(R.id.ic_start_business_background);
        mBusinessAnimation = findViewById(R.id.ic_start_business_loop);

        mFrontImageOuter = findViewById(R.id.ic_continue_front_pic_outer);
        mFullDeviceImage = findViewById(R.id.ic_full_device_pic);
        mFullBigDeviceImage = findViewById(R.id.ic_full_device_big_pic);
        mTransferHighLightBackground = findViewById(R.id.ic_transfer_highlight_pic);
        mTransferSuccessImage = findViewById(R.id.ic_transfer_success_pic);
        mSmallIcon = findViewById(R.id.device_icon_small);
        mSmallIconLayout = findViewById(R.id.device_icon_small_layout);
        mDeviceNameView = findViewById(R.id.device_name);
        mDeviceNameView.setMinLines(1);
        mDeviceStatusView = findViewById(R.id.device_status);

        // 设置文字大小
        int textSizeResId;
        // SuperTerminalDeviceItemView tiles use a fixed body text size and get no tap listeners
        // here. Other tiles use OldSceneUtil sizing and get the listeners.
        String canonicalName = SuperTerminalDeviceItemView.class.getCanonicalName();
        if (!TextUtils.isEmpty(canonicalName) && canonicalName.equals(getClass().getCanonicalName())) {
            textSizeResId = R.dimen.collaboration_text_size_body3;
        } else {
            textSizeResId = OldSceneUtil.getContentTextViewSizeResId(AppContextUtil.getContext());
        }
        UiUtil.setTextSizeUnchanged(mDeviceNameView, textSizeResId);
        UiUtil.setTextSizeUnchanged(mDeviceStatusView, textSizeResId);

        if (!TextUtils.isEmpty(canonicalName) && !canonicalName.equals(getClass().getCanonicalName())) {
            initDeviceOperateListener();
        }

        initializeContinuityAnimator();
        initAnimate();
    }

    /**
     * The tile is fully opaque only when it is working and its device supports continuity;
     * otherwise its alpha is IMAGE_HALF_ALPHA.
     */
    public void refreshAlpha() {
        // Setting alpha value to 0.6 when the item does not work or does not support continuity.
        setAlpha((isWork && isSupportContinuity()) ? 1.0f : IMAGE_HALF_ALPHA);
    }

    /**
     * Reapplies theme-dependent colours and art for the stored state. It changes neither the
     * animators nor the status string.
     */
    protected void refreshColorAndBackground() {
        int textColor = UiUtil.getThemeColor(AppContextUtil.getContext(), android.R.attr.textColorPrimary);
        mDeviceNameView.setTextColor(textColor);
        setDeviceTypeAndName(mDevice, mDeviceStatus);
        setFrontImageStyleByState(mDeviceStatus);
        setStatusTextFeatureByState(mDeviceStatus);
        setBackImageStyleByState(new ContextThemeWrapper(getContext(), 33947656), mDeviceStatus);
        invalidate();
    }

    /**
     * Lets callers cancel the PREPARING timeout from outside the tile.
     */
    public void removePrepareTimer() {
        HwLog.debug(TAG, mDevice.getMaskedId(), "remove prepare timer");
        ThreadPoolManager.getInstance().getUiHandler().removeCallbacks(mResetState);
    }

    /**
     * Takes effect on the next setState, so callers set it before passing the new state.
     */
    public void setAppTransferTask(boolean isTask) {
        HwLog.info(TAG, "set device", mDevice.getMaskedId(), "transfer", isTask);
        isTransferTask = isTask;
    }

    /**
     * Plain (non-transfer) CONTINUING gives an accent-coloured circle at full alpha. Every other
     * case gives a primary-coloured circle at 0.1 alpha.
     */
    protected void setBackImageStyleByState(Context context, ContinuityState state) {
        mBackImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_icon_back_48));
        if (state == ContinuityState.CONTINUING && !isTransferTask) {
            int colorValue = UiUtil.getThemeColor(AppContextUtil.getContext(), android.R.attr.colorAccent);
            mBackImage.setColorFilter(colorValue);
            mBackImage.setAlpha(1.0f);
        } else {
            int colorValue = UiUtil.getThemeColor(AppContextUtil.getContext(), android.R.attr.colorPrimary);
            mBackImage.setColorFilter(colorValue);
            mBackImage.setAlpha(BACK_IMAGE_ALPHA);
        }
    }

    /**
     * Tints both layers. Active art is inner 0.6 (1.0 × 0.6) and outer 1.0; inactive art is inner
     * 0.4 (1.0 − 0.6) and outer 0.6.
     */
    protected void setContinuityDeviceImageStyle(Boolean isActive) {
        int colorValue = getDeviceImageColor(isActive);
        mFrontImageInner.setColorFilter(colorValue);
        mFrontImageOuter.setColorFilter(colorValue);
        mFullDeviceImage.setVisibility(GONE);
        mFullBigDeviceImage.setVisibility(GONE);

        if (isActive) {
            setDeviceAlphaAndVisibility(IMAGE_NO_ALPHA * IMAGE_HALF_ALPHA, IMAGE_NO_ALPHA, VISIBLE);
        } else {
            setDeviceAlphaAndVisibility(IMAGE_NO_ALPHA - IMAGE_HALF_ALPHA, IMAGE_HALF_ALPHA, VISIBLE);
        }
    }

    /**
     * Stores the device even when it is null, then stops; a non-null device also refreshes the
     * status text, name and art.
     */
    public void setDevice(Device device) {
        mDevice = device;
        if (device == null) {
            HwLog.error(TAG, "set device error! device is null");
            return;
        }
        setDeviceStatusText();
        setDeviceTypeAndName(device, mDeviceStatus);
    }

    /**
     * Writes the state with no view update. setState calls it at its end, and filterStateChange
     * calls it for dropped transfer changes.
     */
    protected void setDeviceStatus(ContinuityState newStatus) {
        mDeviceStatus = newStatus;
    }

    /**
     * Does nothing while the status animator runs. DEFAULT and CONTINUING hide the status line,
     * CONNECTING and PREPARING set their text, and other states only log.
     */
    protected void setDeviceStatusText() {
        if (mContinuityAnimator != null && mContinuityAnimator.isStatusAnimatorRunning()) {
            HwLog.info(TAG, "text animator is running, return");
            return;
        }
        if (mDeviceStatusView == null) {
            return;
        }
        if (mDeviceStatus == ContinuityState.DEFAULT) {
            mDeviceStatusView.setVisibility(GONE);
        } else if (mDeviceStatus == ContinuityState.CONNECTING) {
            mDeviceStatusView.setText(R.string.collaboration_device_connecting);
        } else if (mDeviceStatus == ContinuityState.CONTINUING) {
            mDeviceStatusView.setVisibility(GONE);
        } else if (mDeviceStatus == ContinuityState.PREPARING) {
            mDeviceStatusView.setText(R.string.collaboration_device_preparing);
        } else {
            HwLog.error(TAG, "set device error! device status:" + mDeviceStatus);
        }
    }

    /**
     * Sets the name, then the accessibility description: type name, displayed name and status word
     * joined with no separator. It then loads the device art.
     */
    protected void setDeviceTypeAndName(Device device, ContinuityState status) {
        if (device == null) {
            HwLog.error(TAG, "setDeviceTypeAndName device is null.");
            return;
        }
        mDeviceNameView.setText(getDeviceName());

        UiUtil.fillTextViewColor(AppContextUtil.getContext(),
                mDeviceNameView, android.R.attr.textColorPrimary);

        String deviceType = getDevTypeNameByDevice(device);
        String desc = deviceType + mDeviceNameView.getText()
                + getDeviceStatusText(status);
        mBackImage.setContentDescription(desc);
        setDeviceIcon(device);
    }

    public void setDevicesLinkage(DevicesLinkage devicesLinkage) {
        mDevicesLinkage = devicesLinkage;
    }

    /**
     * Shows only the full image, at alpha 1.0 when active and 0.6 otherwise, and hides the other
     * art variants.
     */
    protected void setDistributeDeviceImageStyle(Boolean isActive) {
        int colorValue = getDeviceImageColor(isActive);
        mFullDeviceImage.setColorFilter(colorValue);
        mFullDeviceImage.setAlpha(isActive ? IMAGE_NO_ALPHA : IMAGE_HALF_ALPHA);
        mFullDeviceImage.setVisibility(VISIBLE);

        mFrontImageInner.setVisibility(GONE);
        mFrontImageOuter.setVisibility(GONE);
        mFullBigDeviceImage.setVisibility(GONE);
    }

    /**
     * Plain CONTINUING shows active art. CONNECTING, PREPARING, INTERRUPTING and transfer
     * CONTINUING hide all art. Every other state shows inactive art.
     */
    protected void setFrontImageStyleByState(ContinuityState newState) {
        if (newState == ContinuityState.CONTINUING && !isTransferTask) {
            setDeviceImageStyle(true);
        } else if (newState == ContinuityState.CONNECTING || newState == ContinuityState.PREPARING
                || newState == ContinuityState.INTERRUPTING || newState == ContinuityState.CONTINUING) {
            HwLog.info(TAG, "not handle " + newState);
            hideDeviceImage();
        } else {
            setDeviceImageStyle(false);
        }
    }

    /**
     * The name gets one line while the status line is visible and two otherwise. This is rechecked
     * on every layout-params change.
     */
    @Override
    public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (mDeviceNameView == null) {
            return;
        }
        if (mDeviceStatusView != null && mDeviceStatusView.getVisibility() == VISIBLE) {
            mDeviceNameView.setMaxLines(1);
        } else {
            mDeviceNameView.setMaxLines(2);
        }
    }

    public void setMaxAlpha(float alpha) {
        mMaxAlpha = alpha;
    }

    public void setMaxScale(float scale) {
        mMaxScale = scale;
    }

    public void setServiceType(String serviceType) {
        mServiceType = serviceType;
    }

    /**
     * The order matters: small icon, then filter, then visuals, then per-state work, then the
     * stored state. Returns false only when filtered. A repeated state still redraws, but skips
     * the timer cancel and per-state animations. For example, DEFAULT→PREPARING draws the
     * preparing text, starts the connect animator with old state DEFAULT, ends any small-icon
     * fade, and stores PREPARING.
     */
    public boolean setState(ContinuityState newState) {
        setDeviceSmallIcon(mDeviceStatus, newState);
        if (filterStateChange(mDeviceStatus, newState)) {
            HwLog.info(TAG, "setState filterStateChange", mDeviceStatus, newState);
            return false;
        }
        setDeviceViewState(newState);
        if (newState == mDeviceStatus) {
            HwLog.info(TAG, "setState stat not chg " + mDevice.getMaskedId() + " state: " + mDeviceStatus);
            return true;
        }

        HwLog.info(TAG, "setState filterStateChange mDeviceStatus:" + mDeviceStatus + " newState:" + newState);
        cancelPreparingTimerIfNeed(newState);

        switch (newState) {
            case DEFAULT:
                // 隐藏接续成功对勾及高亮背景
                mTransferSuccessImage.setVisibility(View.INVISIBLE);
                mTransferHighLightBackground.setVisibility(View.INVISIBLE);
                break;
            case CONNECTING:
            case PREPARING:
                appearCycleAndTextAnimator();
                break;
            case CONTINUING:
                toContinuityStateAnimator();
                break;
            case INTERRUPTED:
                toInterruptedStateAnimator();
                break;
            default:
                HwLog.info(TAG, "not process: " + newState);
                break;
        }
        HwLog.info(TAG,
                "setState " + mDevice.getMaskedId() + " stat old:" + mDeviceStatus + " new:" + newState);
        // Stored last, so that everything above could still compare against the previous state.
        setDeviceStatus(newState);
        return true;
    }

    /**
     * stringId stays -1 when the text should not change. That covers DEFAULT, INTERRUPTED and
     * INTERRUPT_FAILED, and also CONTINUING, which only announces success through accessibility.
     */
    protected void setStateText(ContinuityState newState) {
        setStatusTextFeatureByState(newState);
        int stringId = -1;
        if (mDeviceStatusView != null) {
            switch (newState) {
                case CONNECTING:
                    stringId = isTransferTask ? R.string.device_list_status_hopping
                            : R.string.collaboration_device_connecting;
                    break;
                case PREPARING:
                    stringId = R.string.collaboration_device_preparing;
                    break;
                case CONTINUING:
                    // 如果当前处于设备列表页面，语音朗读切换状态
                    if (UiUtil.isViewShown(mDeviceItem)) {
                        UiUtil.readAccessibilityContent(
                                getContext(),
                                getResources().getString(R.string.collaboration_device_continuity_success));
                    }
                    break;
                case INTERRUPTING:
                    if (isTransferTask) {
                        HwLog.error(TAG, "isTransferTask is true & continuityState is INTERRUPTING, error scene");
                    }
                    stringId = R.string.collaboration_device_interrupting;
                    break;
                case CONNECT_FAILED:
                    stringId = isTransferTask ? R.string.device_list_status_hop_failed
                            : R.string.collaboration_device_continuity_fail;
                    break;
                default:
                    break;
            }
        }
        if (stringId != -1) {
            mDeviceStatusView.setText(stringId);
            // 如果当前处于设备列表页面，语音朗读切换状态
            if (UiUtil.isViewShown(mDeviceItem)) {
                UiUtil.readAccessibilityContent(getContext(), getResources().getString(stringId));
            }
        }

        // Compares old and new membership in STATE_SHOW_TEXT: entering runs the appear animator
        // and leaving runs the disappear animator. For example, PREPARING→CONNECTING keeps the
        // line and starts neither, while CONNECTING→CONTINUING hides it.
        if (mContinuityAnimator != null) {
            if (!STATE_SHOW_TEXT.contains(mDeviceStatus) && STATE_SHOW_TEXT.contains(newState)) {
                mContinuityAnimator.startStatusAppearAnimator();
            } else if (STATE_SHOW_TEXT.contains(mDeviceStatus) && !STATE_SHOW_TEXT.contains(newState)) {
                mContinuityAnimator.startStatusDisappearAnimator();
            } else {
                HwLog.debug(TAG, "device state view Animator not handle");
            }
        } else {
            HwLog.warn(TAG, "setStateText mContinuityAnimator is null " + mDevice.getMaskedId());
        }
    }

    /**
     * Failure states get the error colour and other STATE_SHOW_TEXT states a themed colour. All
     * remaining states keep their current colour.
     */
    protected void setStatusTextFeatureByState(ContinuityState state) {
        if (mDeviceStatusView == null) {
            return;
        }
        if (state == ContinuityState.CONNECT_FAILED || state == ContinuityState.INTERRUPT_FAILED) {
            // 连接失败时，状态变色提示
            int colorValue = UiUtil.getThemeColor(AppContextUtil.getContext(), android.R.attr.colorError);
            mDeviceStatusView.setTextColor(colorValue);
        } else if (STATE_SHOW_TEXT.contains(state)) {
            int colorValue = UiUtil.getThemeColor(AppContextUtil.getContext(), 33620227);
            mDeviceStatusView.setTextColor(colorValue);
        } else {
            HwLog.info(TAG, "device status not show " + state);
        }
    }

    /**
     * Stores the work flag, updates the tile's alpha, and sets the device image's clickable flag,
     * which onDeviceImageTouch checks before handling a tap.
     */
    public void setViewWorkState(boolean isWork) {
        HwLog.debug(TAG, "setViewWorkState", mDevice.getMaskedId(), isWork, getAlpha());
        this.isWork = isWork;
        refreshAlpha();
        if (mDeviceImage != null) {
            mDeviceImage.setClickable(this.isWork);
        }
    }

    /**
     * True starts the wear pairing loop and false stops it.
     */
    public void setWearAnimation(boolean isShow) {
        if (isShow) {
            startWearDeviceAnimation();
        } else {
            stopWearDeviceAnimation();
        }
    }

    /**
     * The toast text comes from getContinuedTips and may be empty.
     */
    protected void showContinuedTips() {
        ToastUtil.showToast(AppContextUtil.getContext(), getContinuedTips());
    }

    /**
     * Shows only the big image, with art and tint chosen by isActive.
     */
    protected void showFullBigDeviceImage(boolean isActive) {
        mFrontImageInner.setVisibility(GONE);
        mFrontImageOuter.setVisibility(GONE);
        mFullDeviceImage.setVisibility(GONE);
        int id = getFullBigDeviceImageResId(isActive);
        mFullBigDeviceImage.setImageResource(id);
        int colorValue = getDeviceImageColor(isActive);
        mFullBigDeviceImage.setColorFilter(colorValue);
        mFullBigDeviceImage.setVisibility(VISIBLE);
    }

    /**
     * get device image view(front) color.
     *
     * @param isActive enable or disable
     * @return int color value
     */
    protected int getDeviceImageColor(Boolean isActive) {
        return DeviceSetIconUtil.getDeviceImageColor(AppContextUtil.getContext(), isActive);
    }

    /**
     * Returns empty when the app name or device name is empty. Otherwise it fills the two
     * positional placeholders by plain string replacement, not by format.
     */
    protected String getContinuedTips() {
        if (TextUtils.isEmpty(mTransferAppName) || TextUtils.isEmpty(mDevice.getDeviceName())) {
            HwLog.warn(TAG, "showContinuedTips error. mTransferAppName or deviceName is null.",
                    mTransferAppName, mDevice.getDeviceName());
            return "";
        }
        String tips = AppContextUtil.getPluginContext().getResources().getString(
                R.string.super_terminal_tips_continued_devices);
        return tips.replace("%1$s", mTransferAppName).replace("%2$s", mDevice.getDeviceName());
    }

    /**
     * Creates the animator if absent and builds it only while it reports itself uninitialized, so
     * repeat calls do nothing.
     */
    protected void initializeContinuityAnimator() {
        if (mContinuityAnimator == null) {
            mContinuityAnimator = new ContinuityAnimator(1);
        }
        if (!mContinuityAnimator.isInitialized()) {
            mContinuityAnimator.buildAnimators(this, 1);
        }
    }

    /**
     * Blocks repeats for 700 ms and turns a radio-blocked start into CONNECT_FAILED. It then stops
     * a CONNECTING or CONTINUING device, or starts any other. After a sent request the linkage
     * gets the new state, with isStop true for a stop. Returns whether a request was sent.
     */
    protected boolean doUserItemClick(int index, int type) {
        HwLog.info(TAG, "on click:" + mDevice.getMaskedId(), isTransferTask, isClickable, type);
        if (isSkipClick() || !isClickable) {
            return false;
        }
        startClickTimer(); // 防止重复点击
        if (isPeerDeviceOpenState(mDevice, type, mDeviceStatus)) {
            HwLog.info(TAG, "The Bluetooth WiFi of the peer end of this device is not turned on ", mDevice);
            // 将TextView的文字变色
            setState(ContinuityState.CONNECT_FAILED);
            return false;
        }
        String currentScene = getCurrentScene();
        DevPluginManager.setNewProcessHasAction();
        ReporterUtil.incrementOperatedDeviceCount();
        boolean isStarted; // 是否启动接续
        boolean isContinue = canDoStopContinuity();
        if (isContinue) {
            // 撤回接续
            ContinuityServiceUtil.notifyHiAiUserAction("stop-action", currentScene, mDevice);
            isStarted = doStopContinuity(currentScene, type);
        } else {
            // 发起接续
            ContinuityServiceUtil.notifyHiAiUserAction("start-action", currentScene, mDevice);
            isStarted = doStartContinuity(currentScene, type, index);
        }
        if (isStarted && mDevicesLinkage != null) {
            mDevicesLinkage.updateDeviceStat(mDevice, mDeviceStatus);
            mDevicesLinkage.updateLinkage(mDevice, isContinue);
        }
        HwLog.info(TAG, "click finish. isSuccess:", isStarted, "state:", mDeviceStatus, "deviceId:",
                mDevice.getMaskedId());
        return isStarted;
    }

    /**
     * Back-circle fade played by the visible set, from 0.1 down to 0; the next method is the
     * reverse used by the gone set.
     */
    protected ObjectAnimator getBackImageGoneAnimator() {
        return ObjectAnimator.ofFloat(mBackImage, ALPHA, BACK_IMAGE_ALPHA, ANIMATOR_DISAPPEAR);
    }

    protected ObjectAnimator getBackImageVisibleAnimator() {
        return ObjectAnimator.ofFloat(mBackImage, ALPHA, ANIMATOR_DISAPPEAR, BACK_IMAGE_ALPHA);
    }

    protected String getCurrentScene() {
        return CollaborationView.getCurrentScene();
    }

    public void configDeviceSmallIcon(Drawable icon) {
        mDeviceSmallIcon = icon;
    }

    public void configTransferAppName(String transferAppName) {
        mTransferAppName = transferAppName;
    }

    public Device getDevice() {
        return mDevice;
    }

    public ViewGroup getDeviceImage() {
        return mDeviceImage;
    }

    /**
     * A camera-only device uses the device_camera string with the device name in its %s
     * placeholder. All others use the plain device name.
     */
    public String getDeviceName() {
        // 判断设备卡片上是否只有摄像头
        if (mDevice.isSingleIconShow("CATEGORY_SINGLE_CAMERA")) {
            return getContext().getString(R.string.device_camera).replace("%s", mDevice.getDeviceName());
        }
        return mDevice.getDeviceName();
    }

    public ContinuityState getDeviceStatus() {
        return mDeviceStatus;
    }

    public float getMaxAlpha() {
        return mMaxAlpha;
    }

    public float getMaxScale() {
        return mMaxScale;
    }

    /**
     * Support status code of the device; the same value is passed to ToastUtil when an unsupported
     * tile is tapped.
     */
    public int getSupportContinuityType() {
        return mDevice.getSupportContinuityStatus();
    }

    /**
     * Replaces the device and refreshes the name and accessibility description. The art is not
     * reloaded.
     */
    public void updateDeviceInfo(Device device) {
        mDevice = device;
        mDeviceNameView.setText(getDeviceName());

        UiUtil.fillTextViewColor(AppContextUtil.getContext(),
                mDeviceNameView, android.R.attr.textColorPrimary);

        String deviceType = getDevTypeNameByDevice(device);
        String desc = deviceType + mDeviceNameView.getText()
                + getDeviceStatusText(mDeviceStatus);
        mBackImage.setContentDescription(desc);
    }

    /**
     * Copies the app icon and name, transfer flag and service type from the task before setState,
     * because setState reads them. A DEFAULT report while PREPARING is ignored; the 6 s timeout or
     * a later state ends PREPARING.
     */
    public void updateStateByTask(ContinuityTask task) {
        if (task == null) {
            HwLog.error(TAG, "task is empty, fill default task.deviceId:", mDevice.getMaskedId());
            return;
        }
        String actualScene = task.getScene();
        ContinuityState state = task.getStatus();
        // Local copy only; the field is set below through setAppTransferTask.
        boolean isTransferTask = task.isAppTransfer();
        String devicePackageName = task.getDevicePackageName();
        HwLog.info(TAG, "stat chg", mDevice.getMaskedId(), state, isTransferTask);

        // 设备小图标
        if (!TextUtils.isEmpty(devicePackageName)) {
            Drawable icon = AppInfoUtil.getAppIcon(AppContextUtil.getContext(), devicePackageName);
            String transferAppName = AppInfoUtil.getAppName(AppContextUtil.getContext(), devicePackageName);
            HwLog.debug(TAG, "pkg:", devicePackageName, transferAppName, "icon", icon != null, "scene:",
                    actualScene, "transfer:", isTransferTask);
            configDeviceSmallIcon(icon);
            configTransferAppName(transferAppName);
        } else {
            HwLog.debug(TAG, "empty pkg scene:", actualScene, "transfer:", isTransferTask);
            configDeviceSmallIcon(null);
            configTransferAppName("");
        }

        // Updates the device's single-icon flags before setState, since getDeviceName and the art
        // choice read them.
        mDevice.updateSingleIconShowByTask(task);
        setAppTransferTask(isTransferTask);
        setServiceType(task.getServiceType());

        if (mDeviceStatus == ContinuityState.PREPARING && state == ContinuityState.DEFAULT) {
            HwLog.info(TAG, "not need setState, PREPARING to  DEFAULT");
            return;
        }
        setState(state);
    }

    /**
     * Implemented by the owner of the tile. updateDeviceStat receives the state to record, and
     * updateLinkage receives isStop: true after a stop, a prepare timeout or a start failure.
     */
    public interface DevicesLinkage {
        void updateDeviceStat(Device device, ContinuityState newState);

        void updateLinkage(Device device, boolean isStop);
    }
}
