/*
 * Shows a floating panel that lists camera devices, with help and cancel buttons, and keeps the
 * panel sized, placed and rotated to suit the device. Constructing it with a status does several
 * things in turn: it inflates a phone or pad layout and starts a device search, whose delayed
 * handler messages show a progress bar or hand over to a no-device dialog unless a device arrives
 * first; then it wires up the list adapter and plays a scale-in animation. Once that animation
 * ends, layout or list-item listeners animate later size changes, and accelerometer readings drive
 * rotation animations unless isCallBySuperTerminal is true. Home, keyguard, fold-mode and back or
 * home key events all end with FloatCameraViewManager dismissing the panel; the listeners are
 * registered on attach and removed on detach.
 */
package com.huawei.controlcenter.camera.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BadParcelableException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import huawei.android.widget.columnsystem.HwColumnSystem;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.ScreenUtil;
import com.huawei.controlcenter.base.utils.TipsJumper;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.base.view.FloatDeviceTipsWindow;
import com.huawei.controlcenter.camera.KitCameraConnectUtil;
import com.huawei.controlcenter.camera.model.CameraDeviceItem;
import com.huawei.controlcenter.camera.presenter.FloatCameraViewManager;
import com.huawei.controlcenter.galaxy.presenter.SuperTerminalViewManager;
import com.huawei.controlcenter.model.CameraState;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;

import java.util.List;

/**
 * Acts as its own accelerometer listener. The flags isInRotateAnimation and isStartEnterAnimation
 * are shared between the animators and the size and orientation callbacks, so one kind of change
 * does not start while another is running.
 */
public class FloatCameraView extends FrameLayout implements SensorEventListener {
    /**
     * Width in dp taken off the panel on an unfolded folding screen, in getPhoneWidth.
     */
    private static final int CAMERA_DIALOG_WIDTH_MARGIN_DP = 40;

    /**
     * Extra pixels added to the title and button heights in getRealDialogHeight.
     */
    private static final int CAMERA_ITEM_HEIGHT_ADJUST = 30;

    /**
     * Scale at which the panel starts on entry and ends on exit. CONTROL_N is full scale and full
     * alpha. CONTROL_X, CONTROL_Y, CONTROL_Z and CONTROL_N are the two control points of the cubic
     * PathInterpolator; a y of 1.33 lets the curve overshoot before it settles.
     */
    private static final float CONTROL_F = 0.8f;

    private static final float CONTROL_N = 1.0f;

    private static final float CONTROL_X = 0.38f;

    private static final float CONTROL_Y = 1.33f;

    private static final float CONTROL_Z = 0.6f;

    /**
     * Indices into SensorEvent.values for the accelerometer x, y and z axes.
     */
    private static final int DATA_X = 0;

    private static final int DATA_Y = 1;

    private static final int DATA_Z = 2;

    /**
     * Margin in dp kept between the phone panel and the navigation bar in portrait.
     */
    private static final int DIALOG_MARGIN_BUTTON = 16;

    private static final float DIALOG_MULTIPLES_FOLD = 0.6f;

    /**
     * Factor in the flat-device test of onSensorChanged: a reading is ignored when z squared
     * exceeds four times the sum of x squared and y squared.
     */
    private static final int MAGNITUDE_TYPE = 4;

    /**
     * Degrees per radian (180 divided by pi), used to turn the atan2 result into degrees.
     */
    private static final float ONE_EIGHTY_OVER_PI = 57.29578f;

    /**
     * Delay in milliseconds before SHOW_NO_DEVICE fires if no device has been added; SHOW_WAITING
     * is posted with WAITING_TIME, which is 8 seconds.
     */
    private static final long SEARCH_TIME = 5000;

    /**
     * Message codes handled by handleMessage on mHandler.
     */
    private static final int SHOW_NO_DEVICE = 5;

    private static final int SHOW_WAITING = 6;

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";

    private static final String TAG = FloatCameraView.class.getSimpleName();

    private static final long WAITING_TIME = 8000;

    /**
     * The receivers are static, so the same instances are passed to both register and unregister
     * on the application context; isReceiverRegistered records whether this view has registered
     * them.
     */
    private static BroadcastReceiver sHomeReceiver = new HomeWatchReceiver();

    private static BroadcastReceiver sKeyguardReceiver = new KeyguardReceiver();

    private FloatCameraAdapter mAdapter;

    private AppCompatButton mCameraButton;

    private View mCameraDivider;

    private AppCompatButton mCameraHelp;

    private LinearLayout mCameraHorizontalOperateButton;

    private RelativeLayout mCameraTitle;

    private LinearLayout mCameraVerticalOperateButton;

    private CameraDeviceLinearLayout mDeviceLayout;

    /**
     * Degree from getFormatDegreeByOrientation for the last orientation applied. It is passed to
     * the tips window so the window can match the panel's rotation.
     */
    private int mFormatDegree;

    private ValueAnimator mHeightAnimation;

    /**
     * Bound to the main looper and routes messages to handleMessage, so search timeouts and
     * device-state updates run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), this::handleMessage);

    private boolean isReceiverRegistered;

    /**
     * Target of the last height animation. It is zero until updatePhoneDialogHeight first runs,
     * and afterwards it is the start value of the next animation.
     */
    private int mLastDialogHeight;

    /**
     * Full list height from the last measurement in getRealDialogHeight.
     */
    private int mRecycleViewHeight;

    private int mScreenWidth;

    private int mScreenHeight;

    /**
     * Status given to the constructor. It must be set before initVariables passes it to the
     * adapter.
     */
    private String mCameraStatus;

    private View mProgressbarSmall;

    private RecyclerView mRecyclerView;

    private AnimatorSet mSizeChangeAnimatorSet;

    private AnimatorSet mRotationAnimatorSet;

    private Context mContext;

    /**
     * Last orientation code applied, from 1 to 4. A value of 0 means none has been applied yet,
     * which makes adaptPadLandAndPortrait set the rotation without animating.
     */
    private int mOrientation = 0;

    private View mTipIcon;

    /**
     * True while a rotation animator set runs. It blocks layout-change and item-change resizing so
     * they do not fight the rotation.
     */
    private boolean isInRotateAnimation = false;

    /**
     * True while the entry scale animation runs; updateRotationAngle ignores sensor changes during
     * that time.
     */
    private boolean isStartEnterAnimation;

    private boolean isLandMode = false;

    private SensorManager mSensorManager;

    private Sensor mSensor;

    private FoldStateListener mFoldStateListener = new FoldStateListener();

    /**
     * Global visible rectangle from the last orientation check. adaptAndPortrait compares against
     * it to notice a layout change when the orientation itself has not changed.
     */
    private Rect mVisibleRect = new Rect();

    /**
     * Makes updateRotationAngle skip the first orientation change that reaches it.
     */
    private boolean isFirstAddMode = true;

    private static class FoldStateListener implements HwFoldScreenManagerEx.FoldDisplayModeListener {
        /**
         * On a foldable device, any change of fold display mode closes the panel while it is
         * showing, instead of laying it out again.
         */
        public void onScreenDisplayModeChange(int displayMode) {
            if (UiUtil.isIsFoldAble() && FloatCameraViewManager.isShowing()) {
                FloatCameraViewManager.dismissInUiThread();
            }
        }
    }

    private static class HomeWatchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                HwLog.warn(TAG, "HomeWatchReceiver intent is null");
                return;
            }

            // Only ACTION_CLOSE_SYSTEM_DIALOGS is acted on. The reason extra is only read and
            // logged; a BadParcelableException while unparcelling the extras is caught so the
            // receiver carries on to the dismiss check.
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                HwLog.error(TAG, "HomeWatchReceiver action is null");
                return;
            }
            HwLog.debug(TAG, "HomeWatch action:", action);
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason;
                try {
                    reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                    HwLog.info(TAG, "home watch close control center reason: " + reason);
                } catch (BadParcelableException parcelableException) {
                    HwLog.error(TAG, "get reason failed");
                }
                // Only dismiss the device list when called by the super terminal
                if (KitCameraConnectUtil.isCallBySuperTerminal()) {
                    FloatCameraViewManager.dismissInUiThread();
                }
            }
        }
    }

    private static class KeyguardReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                HwLog.warn(TAG, "KeyguardReceiver intent is null");
                return;
            }

            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                HwLog.error(TAG, "KeyguardReceiver action is null");
                return;
            }
            HwLog.debug(TAG, "Keyguard action:", action);

            // Both screen-off and user unlock close the panel, whatever isCallBySuperTerminal
            // returns.
            if (Intent.ACTION_SCREEN_OFF.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
                HwLog.info(TAG, "keyguard close control center");
                FloatCameraViewManager.dismissInUiThread();
            }
        }
    }

    /**
     * Inflates the layout only: with this constructor alone no views are bound and no search
     * starts.
     */
    public FloatCameraView(Context context) {
        this(context, null, 0);
    }

    /**
     * Order matters here. The status is stored before initVariables builds the adapter with it,
     * and searchDevices runs while mAdapter is still null, so its clearDeviceData call has nothing
     * to clear.
     */
    public FloatCameraView(Context context, String status) {
        this(context);
        mCameraStatus = status;
        searchDevices();
        initVariables();
    }

    private FloatCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private FloatCameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // Chooses the pad list layout in pad mode or on an unfolded folding screen, and the phone
        // layout otherwise; the sizing methods branch on the same UiUtil check so they match the
        // inflated layout.
        inflate(context, UiUtil.isPadModeOrFoldingScreenFull()
                ? R.layout.recommend_camera_list_pad : R.layout.recommend_camera_list, this);
    }

    /**
     * Applies a new orientation; codes 1 and 3 mean landscape. When both the orientation and the
     * degree equal the stored ones, work goes on only if the global visible rectangle has moved,
     * and that rectangle is kept for the next check. This must run before
     * determineDialogDisplayPosition stores the new values, because it and adaptPadLandAndPortrait
     * compare against the old ones.
     */
    private void adaptAndPortrait(int orientation, int formatDegree) {
        isLandMode = orientation == 3 || orientation == 1;
        if (mOrientation == orientation && mFormatDegree == formatDegree) {
            Rect visibleRect = new Rect();
            getGlobalVisibleRect(visibleRect);
            if (visibleRect.equals(mVisibleRect)) {
                // no change, return
                return;
            }
            mVisibleRect = visibleRect;
        }
        // The maximum list height depends on isLandMode, which was just updated, so it is
        // recomputed before any layout.
        setDialogMaxHeight();
        if (UiUtil.isPadModeOrFoldingScreenFull()) {
            adaptPadLandAndPortrait(formatDegree);
        } else {
            doRotationAnimator(formatDegree, getPhoneLayoutRect(isLandMode));
        }
    }

    /**
     * On pads the panel keeps the column-system width and only rotates. The first time, with
     * mOrientation still 0, the rotation is set directly. Later it animates over 300 ms from the
     * current angle, the shorter way round, together with a width animation to getPadWidth.
     */
    private void adaptPadLandAndPortrait(int degree) {
        if (mOrientation == 0) {
            mDeviceLayout.setRotation(degree);
        } else {
            // Brings the current rotation into 0 to 359 so getRotationDegree compares like with
            // like; for example, -90 becomes 270 and 360 becomes 0.
            mDeviceLayout.setRotation((((int) mDeviceLayout.getRotation()) + 360) % 360);
            int rotationDegree = getRotationDegree(degree);
            // A rotation that is still running is cancelled before a new set replaces it, so two
            // sets never drive the view at once.
            if (mRotationAnimatorSet != null && mRotationAnimatorSet.isRunning()) {
                mRotationAnimatorSet.cancel();
            }
            mRotationAnimatorSet = new AnimatorSet();

            // rotate animation
            ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(mDeviceLayout, "rotation",
                    mDeviceLayout.getRotation(), rotationDegree);
            rotateAnimator.setDuration(300L);
            rotateAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation, boolean isReverse) {
                    isInRotateAnimation = true;
                }

                @Override
                public void onAnimationEnd(Animator animation, boolean isReverse) {
                    isInRotateAnimation = false;
                }
            });

            // width animation to the pad width
            ValueAnimator sizeAnimator = ValueAnimator.ofInt(mDeviceLayout.getWidth(),
                    getPadWidth());
            sizeAnimator.setDuration(300L);
            sizeAnimator.addUpdateListener(this::applyPadWidth);

            mRotationAnimatorSet.playTogether(rotateAnimator, sizeAnimator);
            mRotationAnimatorSet.start();
        }
    }

    /**
     * Sizes and places the phone panel using getPhoneLayoutRect: centred in landscape, and in
     * portrait anchored to the bottom with a margin of the navigation bar height plus 16 dp. Only
     * the rect's width and height are used here, not its position. Landscape is read from the
     * configuration when isCallBySuperTerminal is true, since no sensor is registered then, and
     * from the sensor-derived isLandMode otherwise.
     */
    private void adapterPhoneLayout() {
        boolean isLand;
        if (KitCameraConnectUtil.isCallBySuperTerminal()) {
            isLand = UiUtil.isLand(getContext());
        } else {
            isLand = isLandMode;
        }

        Rect phoneLayoutRect = getPhoneLayoutRect(isLand);
        // Setting gravity and margins needs FrameLayout parameters; with any other type the layout
        // is left unchanged.
        if (!(mDeviceLayout.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }

        LayoutParams layoutParams = (LayoutParams) mDeviceLayout.getLayoutParams();
        layoutParams.width = phoneLayoutRect.width();
        layoutParams.height = phoneLayoutRect.height();
        if (isLand) {
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.bottomMargin = 0;
        } else {
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            layoutParams.bottomMargin = UiUtil.getNavigationBarHeight(getContext())
                    + UiUtil.dipToPx(getContext(), DIALOG_MARGIN_BUTTON);
        }
        mDeviceLayout.setLayoutParams(layoutParams);
        HwLog.info(TAG, "adapterPhoneLayout:", phoneLayoutRect.toString(),
                "isLandMode:", isLand);
    }

    /**
     * adjust two buttons size
     */
    private void adjustButtonSize() {
        UiUtil.adjustTextSize(mCameraHelp, R.dimen.emui_text_size_button1,
                2.0f);
        UiUtil.adjustTextSize(mCameraButton, R.dimen.emui_text_size_button1,
                2.0f);
        if (!(mCameraHorizontalOperateButton.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            return;
        }
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) mCameraHorizontalOperateButton.getLayoutParams();
        int maxEnd = getContext().getResources().getDimensionPixelSize(R.dimen.emui_dimens_max_end);
        // Width left for one label in the horizontal row: the screen width minus both end margins,
        // the divider and the row's side margins, halved for two buttons, minus the help button's
        // padding. For example, a 1080 px screen with 48 px end margins, a 2 px divider, no row
        // margins and 24 px padding on each side gives (1080 - 96 - 2) / 2 - 48 = 443.
        float textViewWidth =
                (float) (mScreenWidth - (maxEnd * 2) - mCameraDivider.getMeasuredWidth()
                        - layoutParams.leftMargin - layoutParams.rightMargin) / 2.0f
                        - mCameraHelp.getPaddingLeft() - mCameraHelp.getPaddingRight();

        // The font scale is capped at 2.0 so a very large scale does not overstate the width of
        // each character.
        float fontScale = mCameraHelp.getResources().getConfiguration().fontScale;
        if (fontScale > 2.0f) {
            fontScale = 2.0f;
        }
        float singleTextWidth =
                fontScale * mCameraHelp.getResources().getDimensionPixelSize(
                        R.dimen.emui_text_size_button1);
        // Rough count of characters that fit, taking one character as one text size wide.
        // Continuing the example, a 48 px text size at scale 1.0 gives 443 / 48, about 9.2, so a
        // label of 10 characters switches to the vertical layout.
        float canShowTextCount = textViewWidth / singleTextWidth;
        int helpTextCount = mCameraHelp.getText().length();
        int cancelTextCount = mCameraButton.getText().length();
        HwLog.info(TAG, "adjustButtonSize textViewWidth = " + textViewWidth
                + " singleTextWidth =  " + singleTextWidth
                + " canShowTextCount = " + canShowTextCount
                + " helpTextCount = " + helpTextCount
                + " cancelTextCount = " + cancelTextCount);
        if (helpTextCount > canShowTextCount || cancelTextCount > canShowTextCount) {
            mCameraHorizontalOperateButton.setVisibility(GONE);
            mCameraVerticalOperateButton.setVisibility(VISIBLE);
            // From here on, the button fields point at the vertical buttons, so initClick below
            // attaches the listeners to whichever pair is visible; it has to run after this swap.
            mCameraHelp = findViewById(R.id.camera_vertical_help_button);
            mCameraButton = findViewById(R.id.camera_vertical_cancel_button);
            UiUtil.adjustButtonSize(mCameraHelp, R.dimen.emui_text_size_button1, 2.0f);
            UiUtil.adjustButtonSize(mCameraButton, R.dimen.emui_text_size_button1, 2.0f);
        }
        initClick();
    }

    /**
     * Update listener for the bottom animator in onDeviceLayoutChanged; it moves the view's bottom
     * edge directly each frame.
     */
    private void applyDeviceBottom(ValueAnimator animation) {
        mDeviceLayout.setBottom((Integer) animation.getAnimatedValue());
    }

    private void clearDeviceData() {
        if (mAdapter != null) {
            mAdapter.clearData();
        }
    }

    /**
     * according to angle, determine the dialog display position
     *
     * @param orientation orientation information
     * @param formatDegree specific angle by orientation information
     */
    private void determineDialogDisplayPosition(int orientation, int formatDegree) {
        // The new orientation and degree are stored only after adaptAndPortrait has compared them
        // with the previous ones.
        adaptAndPortrait(orientation, formatDegree);
        mFormatDegree = formatDegree;
        mOrientation = orientation;
    }

    private void dismissTipsWindow() {
        if (FloatDeviceTipsWindow.isShowing()) {
            FloatDeviceTipsWindow.dismiss();
        }
    }

    /**
     * Height the panel should take: the full content height from getRealDialogHeight, capped at
     * the maximum for the current mode. For example, 1500 px of content with a 1400 px maximum
     * gives 1400. As a side effect it re-measures the list and updates mRecycleViewHeight.
     */
    private int getDialogHeight() {
        int realDialogHeight = getRealDialogHeight();
        int maxDialogHeight;
        if (UiUtil.isPadModeOrFoldingScreenFull()) {
            maxDialogHeight = getPadDialogMaxHeight();
        } else {
            maxDialogHeight = getPhoneDialogMaxHeight();
        }
        if (realDialogHeight > maxDialogHeight) {
            realDialogHeight = maxDialogHeight;
        }
        HwLog.info(TAG, "getDialogHeight recycleViewHeight = " + mRecycleViewHeight
                + " itemCount = " + mAdapter.getItemCount()
                + " phoneDialogMaxHeight = " + maxDialogHeight
                + " realDialogHeight = " + realDialogHeight);
        return realDialogHeight;
    }

    /**
     * Update listener of the pad width animator; each frame writes the animated width into the
     * layout parameters, and setting them requests a new layout.
     */
    private void applyPadWidth(ValueAnimator animation) {
        ViewGroup.LayoutParams layoutParams = mDeviceLayout.getLayoutParams();
        layoutParams.width = (Integer) animation.getAnimatedValue();
        mDeviceLayout.setLayoutParams(layoutParams);
    }

    /**
     * according to orientation, get direction
     *
     * @param orientation orientation information
     * @return direction
     */
    private int getFormatDegreeByOrientation(int orientation) {
        // Maps orientation codes 1 to 4 to the panel rotation in degrees; any other code gives 0.
        // On a phone, 1, 2, 3 and 4 give 270, 180, 90 and 0. On other devices each value is 90
        // less, with 0 wrapping round to 270.
        int result = 0;
        switch (orientation) {
            // On non-phone devices the rotate angle is different from the phone
            case 1:
                result = UiUtil.isPhone() ? 270 : 180;
                break;
            case 2:
                result = UiUtil.isPhone() ? 180 : 90;
                break;
            case 3:
                result = UiUtil.isPhone() ? 90 : 0;
                break;
            case 4:
                result = UiUtil.isPhone() ? 0 : 270;
                break;
            default:
                break;
        }
        return result;
    }

    private DividerItemDecoration getItemDecoration() {
        return new DividerItemDecoration(mRecyclerView.getContext(), mAdapter);
    }

    /**
     * Largest pad panel height, in integer pixels with the multiplication done before the
     * division. In landscape it is 80% of the short screen side after removing the status and
     * navigation bars; in portrait, 50% of the long side after the same. For example, a 1600 px
     * short side with 100 px bars gives (1600 - 200) * 8 / 10 = 1120.
     */
    private int getPadDialogMaxHeight() {
        int navigationBarHeight = UiUtil.getNavigationBarHeight(getContext());
        int statusBarHeight = UiUtil.getStatusBarHeight(getContext());
        int maxDialogHeight;
        boolean isLand;
        if (KitCameraConnectUtil.isCallBySuperTerminal()) {
            isLand = UiUtil.isLand(getContext());
        } else {
            isLand = isLandMode;
        }
        if (isLand) {
            maxDialogHeight = (Math.min(mScreenWidth, mScreenHeight) - statusBarHeight - navigationBarHeight)
                    * 8 / 10;
        } else {
            maxDialogHeight = (Math.max(mScreenWidth, mScreenHeight)
                    - statusBarHeight - navigationBarHeight) * 5 / 10;
        }
        HwLog.info(TAG, "updateRecycleViewMaxHeight maxDialogHeight = " + maxDialogHeight
                + " isLandscape = " + isLand
                + " statusBarHeight = " + statusBarHeight
                + " navigationBarHeight = " + navigationBarHeight);

        return maxDialogHeight;
    }

    /**
     * Pads set only the width, to the column-system suggestion; the height is left as the layout
     * parameters already have it.
     */
    private void adapterPadLayout() {
        ViewGroup.LayoutParams layoutParams = mDeviceLayout.getLayoutParams();
        layoutParams.width = getPadWidth();
        mDeviceLayout.setLayoutParams(layoutParams);
    }

    private int getPadWidth() {
        // A 12-column grid built from this context supplies the suggested panel width.
        HwColumnSystem columnSystem = new HwColumnSystem(getContext(), 12);
        return columnSystem.getSuggestWidth();
    }

    /**
     * Largest phone panel height. In landscape it is the short screen side minus the dialog bottom
     * margin at both ends. In portrait it is 80% of the long side after removing the status and
     * navigation bars, for example (2400 - 100 - 100) * 8 / 10 = 1760.
     */
    private int getPhoneDialogMaxHeight() {
        int navigationBarHeight = UiUtil.getNavigationBarHeight(getContext());
        int statusBarHeight = UiUtil.getStatusBarHeight(getContext());
        boolean isLand;
        if (KitCameraConnectUtil.isCallBySuperTerminal()) {
            isLand = UiUtil.isLand(getContext());
        } else {
            isLand = isLandMode;
        }
        int phoneDialogMaxHeight;
        if (isLand) {
            phoneDialogMaxHeight = Math.min(mScreenWidth, mScreenHeight)
                    - mContext.getResources().getDimensionPixelSize(
                    R.dimen.emui_dimens_dialog_bottom) * 2;
        } else {
            phoneDialogMaxHeight = (Math.max(mScreenWidth, mScreenHeight) - navigationBarHeight
                    - statusBarHeight) * 8 / 10;
        }
        HwLog.info(TAG, "getDialogHeight mScreenHeight " + mScreenHeight
                + " mScreenWidth = " + mScreenWidth
                + " navigationBarHeight " + navigationBarHeight
                + " statusBarHeight = " + statusBarHeight);
        return phoneDialogMaxHeight;
    }

    /**
     * Target bounds for the phone panel, centred horizontally at getPhoneWidth: a 1080 px screen
     * and a 960 px layout width give left 60 and right 1020. In landscape, the top centres the
     * layout width within the screen height, and the height spans the screen width less two bottom
     * margins. In portrait, the panel is getDialogHeight tall, and its bottom sits one bottom
     * margin above the screen height plus the status bar height.
     */
    private Rect getPhoneLayoutRect(boolean isLand) {
        Rect rect = new Rect();
        int layoutWidth = getPhoneWidth();
        int dialogHeight = getDialogHeight();
        if (isLand) {
            rect.left = (mScreenWidth - layoutWidth) / 2;
            rect.top = (mScreenHeight - layoutWidth) / 2;
            rect.bottom = rect.top + mScreenWidth - mContext.getResources().getDimensionPixelSize(
                    R.dimen.emui_dimens_dialog_bottom) * 2;
        } else {
            rect.left = (mScreenWidth - layoutWidth) / 2;
            rect.top = mScreenHeight + UiUtil.getStatusBarHeight(getContext()) - dialogHeight
                    - getContext().getResources().getDimensionPixelSize(
                    R.dimen.emui_dimens_dialog_bottom);
            rect.bottom = rect.top + dialogHeight;
        }
        rect.right = rect.left + layoutWidth;
        HwLog.info(TAG, "getPhoneLayoutRect:", rect.toString(),
                "isLandMode:", isLand);
        return rect;
    }

    /**
     * The screen width less a margin on each side, or on an unfolded folding screen 60% of the
     * screen width less 40 dp; for example, a 2200 px screen gives 1320 px minus 40 dp.
     */
    private int getPhoneWidth() {
        int layoutWidth = mScreenWidth - mContext.getResources()
                .getDimensionPixelSize(R.dimen.layout_margin_20) * 2;
        if (UiUtil.isFoldingScreenFull()) {
            layoutWidth = (int) (DIALOG_MULTIPLES_FOLD * mScreenWidth)
                    - ScreenUtil.convertDipToPx(mContext, CAMERA_DIALOG_WIDTH_MARGIN_DP);
        }
        return layoutWidth;
    }

    /**
     * Full content height the panel would need. It adds the title, whichever button row is
     * visible, the fixed adjustment, and the list measured at exactly its current width with an
     * unspecified height, so the list reports all its items. For example, a 150 px title, 120 px
     * buttons and a 600 px list give 150 + 120 + 30 + 600 = 900.
     */
    private int getRealDialogHeight() {
        int titleHeight = mCameraTitle.getMeasuredHeight();
        int buttonHeight;
        if (mCameraHorizontalOperateButton.getVisibility() == VISIBLE) {
            buttonHeight = mCameraHorizontalOperateButton.getMeasuredHeight();
        } else {
            buttonHeight = mCameraVerticalOperateButton.getMeasuredHeight();
        }
        mRecyclerView.requestLayout();
        mRecyclerView.measure(MeasureSpec.makeMeasureSpec(mRecyclerView.getWidth(),
                MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        mRecycleViewHeight = mRecyclerView.getMeasuredHeight();
        int dialogTopHeight = titleHeight + buttonHeight + CAMERA_ITEM_HEIGHT_ADJUST;
        HwLog.info(TAG, "DialogTopHeight:", dialogTopHeight,
                "RecycleViewHeight", mRecycleViewHeight);
        return dialogTopHeight + mRecycleViewHeight;
    }

    /**
     * Target angle for animating from the current rotation to degree the shorter way round: degree
     * is shifted by 360 when the plain difference exceeds 180. From 270 to 0 the difference is
     * 270, so the target becomes 360 and the panel turns 90 degrees; from 0 to 270 the target
     * becomes -90. Callers bring the current rotation into 0 to 359 first.
     */
    private int getRotationDegree(int degree) {
        int rotationDegree;
        if (degree > (int) mDeviceLayout.getRotation()) {
            if (degree - (int) mDeviceLayout.getRotation() > 180) {
                rotationDegree = degree - 360;
            } else {
                rotationDegree = degree;
            }
        } else {
            if ((int) mDeviceLayout.getRotation() - degree > 180) {
                rotationDegree = degree + 360;
            } else {
                rotationDegree = degree;
            }
        }
        return rotationDegree;
    }

    /**
     * Update listeners for doRotationAnimator: width and height go through the layout parameters,
     * while the x and y listeners further down move the view directly.
     */
    private void applyDeviceWidth(ValueAnimator animation) {
        ViewGroup.LayoutParams layoutParams = mDeviceLayout.getLayoutParams();
        layoutParams.width = (Integer) animation.getAnimatedValue();
        mDeviceLayout.setLayoutParams(layoutParams);
    }

    /**
     * init camera dialog
     */
    private void initCameraDialog() {
        // Runs once from initVariables. The buttons are fitted first, because the chosen row
        // changes the measured height. Then come the maximum height and the phone or pad layout,
        // and only after that does the panel become visible and scale in.
        HwLog.info(TAG, "initCameraDialog start");
        adjustButtonSize();
        setDialogMaxHeight();
        if (UiUtil.isPadModeOrFoldingScreenFull()) {
            adapterPadLayout();
        } else {
            adapterPhoneLayout();
        }
        mDeviceLayout.setVisibility(VISIBLE);
        startEnterCameraViewAnimation();
    }

    /**
     * init click event
     */
    private void initClick() {
        // Reached from adjustButtonSize after the views are found; if any of the three views is
        // missing, no listener is attached.
        if (mCameraButton == null || mCameraHelp == null || mTipIcon == null) {
            HwLog.error(TAG, "initClick  mCameraButton and  mCameraHelp is null ");
            return;
        }

        mCameraButton.setOnClickListener(this::onCancelClick);
        mCameraHelp.setOnClickListener(this::onHelpClick);
        mTipIcon.setOnClickListener(this::onTipsClick);
    }

    /**
     * init various things.
     */
    private void initVariables() {
        // Binds the views, fills the list with the local camera entries and then sizes the dialog;
        // the title text is adjusted with a 2.0 limit, as the buttons are later.
        TextView title = findViewById(R.id.recommend_tips_dialog_title);
        UiUtil.adjustTextSize(title, R.dimen.camera_dialog_title,
                2.0f);
        mRecyclerView = findViewById(R.id.recycle_list);
        mCameraHorizontalOperateButton = findViewById(R.id.camera_horizontal_operate_button);
        mCameraVerticalOperateButton = findViewById(R.id.camera_vertical_operate_button);
        mCameraTitle = findViewById(R.id.camera_title_layout);
        mCameraHelp = findViewById(R.id.camera_help_button);
        mCameraButton = findViewById(R.id.recommend_camera_dialog_button);
        mCameraDivider = findViewById(R.id.list_divider);
        mProgressbarSmall = findViewById(R.id.progressbar_small);
        mTipIcon = findViewById(R.id.image_tip_icon);

        // Nested scrolling is turned off; the list's height is managed through getRealDialogHeight
        // and the maximum height rather than by scrolling with a parent.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new FloatCameraAdapter(getContext(), mCameraStatus);
        List<CameraDeviceItem> dataList = FloatCameraViewManager.addLocalDeviceCamera();
        mAdapter.setLocalData(dataList);
        // Item animations are disabled before the adapter is attached, so list changes appear
        // without item animation.
        removeItemAnimator();
        mRecyclerView.setAdapter(mAdapter);
        DividerItemDecoration itemDecoration = getItemDecoration();
        mRecyclerView.addItemDecoration(itemDecoration);
        mDeviceLayout = findViewById(R.id.recommend_camera_layout);
        ViewGroup.LayoutParams layoutParams = mDeviceLayout.getLayoutParams();
        UiUtil.setBottomNavigation(mContext, layoutParams, DIALOG_MARGIN_BUTTON);
        // The panel stays invisible until initCameraDialog has sized it.
        mDeviceLayout.setVisibility(View.INVISIBLE);
        // The screen size is read before initCameraDialog, because every width and height
        // calculation uses these fields.
        mScreenHeight = ScreenUtil.getScreenHeightByDisplayMetrics(mContext);
        mScreenWidth = ScreenUtil.getScreenWidthByDisplayMetrics(mContext);
        initCameraDialog();
    }

    /**
     * Reports the close, hides any tips window, then dismisses without animation.
     */
    private void onCancelClick(View view) {
        ReporterUtil.reportCloseDeviceList(KitCameraConnectUtil.isCallBySuperTerminal() ? 3 : 2);
        dismissTipsWindow();
        if (FloatCameraViewManager.isShowing()) {
            FloatCameraViewManager.dismissWithoutAnimation();
        }
    }

    /**
     * Closes the panel first, then opens a help topic through TipsJumper; the topic and second
     * argument depend on isCallBySuperTerminal. Only in that case does a successful jump also call
     * startExitWithAnimation on SuperTerminalViewManager and report it.
     */
    private void onHelpClick(View view) {
        dismissTipsWindow();
        if (FloatCameraViewManager.isShowing()) {
            FloatCameraViewManager.dismissWithoutAnimation();
        }
        boolean isJump;
        if (!KitCameraConnectUtil.isCallBySuperTerminal()) {
            isJump = TipsJumper.jump(getContext(), "SF-10044606_f132", "58");
            HwLog.warn(TAG, " ExternalCall isJump tips " + isJump);
        } else {
            isJump = TipsJumper.jump(getContext(), "SF-10044606_f132_a03", "57");
            if (isJump) {
                SuperTerminalViewManager.getInstance().startExitWithAnimation(true);
                ReporterUtil.reportCloseGalaxy(4);
            } else {
                HwLog.warn(TAG, " ExternalCall jump tips fail");
            }
        }
    }

    /**
     * show device more tips window
     */
    private void onTipsClick(View view) {
        // The message depends on which feature UiUtil reports for display. The tips window gets
        // mFormatDegree so it can be drawn at the panel's angle.
        int id;
        if (UiUtil.isDisplaySmartCollaboration()) {
            id = R.string.smart_collaboration_dialog_content_make_sure_bluetooth_wifi_is_on;
        } else {
            // Overseas scenario, copywriting changed
            id = UiUtil.isDisplayDevicePlus()
                    ? R.string.dialog_content_make_sure_bluetooth_wifi_is_on_oversea
                    : R.string.dialog_content_make_sure_bluetooth_wifi_is_on;
        }

        HwLog.info(TAG, "click to show tips:", mOrientation, "degree:", mFormatDegree);
        int triggerType = KitCameraConnectUtil.isCallBySuperTerminal() ? 3 : 2;
        ReporterUtil.reportShowFloatTips(triggerType);
        FloatDeviceTipsWindow.showTips(view, mContext.getString(id),
                KitCameraConnectUtil.isCallBySuperTerminal(), mFormatDegree);
    }

    /**
     * SHOW_WAITING toggles the small progress bar; SHOW_NO_DEVICE replaces the panel with the
     * no-device dialog if the panel is still showing. Returning false lets the Handler's own
     * handleMessage run as well, which does nothing for a plain Handler.
     */
    private boolean handleMessage(Message msg) {
        switch (msg.what) {
            case SHOW_WAITING:
                showProgressbarSmall();
                break;
            case SHOW_NO_DEVICE:
                dismissTipsWindow();
                if (FloatCameraViewManager.isShowing()) {
                    FloatCameraViewManager.dismissWithoutAnimation();
                    // cancel dialog and show no-device dialog
                    FloatCameraViewManager.showNoDeviceDialog();
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * After a pad layout change, animates the panel between its old and new top and bottom over
     * 300 ms. It does nothing during a rotation animation, or when the old top or bottom is not
     * positive, as happens when there were no earlier bounds. A running size animation is
     * cancelled first so only one set moves the edges.
     */
    private void onDeviceLayoutChanged(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (isInRotateAnimation || oldTop <= 0 || oldBottom <= 0) {
            return;
        }
        HwLog.info(TAG, "updateRVMaxHeight top = " + top
                + " oldTop = " + oldTop
                + " bottom = " + bottom
                + " oldBottom = " + oldBottom
                + " item count = " + mAdapter.getItemCount());
        if (mSizeChangeAnimatorSet != null && mSizeChangeAnimatorSet.isRunning()) {
            mSizeChangeAnimatorSet.cancel();
        }
        mSizeChangeAnimatorSet = new AnimatorSet();

        ValueAnimator topAnimator = ValueAnimator.ofInt(oldTop, top);
        topAnimator.setDuration(300L);
        topAnimator.addUpdateListener(this::applyDeviceTop);

        ValueAnimator bottomAnimator = ValueAnimator.ofInt(oldBottom, bottom);
        bottomAnimator.setDuration(300L);
        bottomAnimator.addUpdateListener(this::applyDeviceBottom);

        mSizeChangeAnimatorSet.playTogether(topAnimator, bottomAnimator);
        mSizeChangeAnimatorSet.start();
    }

    /**
     * The same mFoldStateListener instance is passed to register here and to unregister in
     * unRegisterFoldListener, so the two calls pair up.
     */
    private void registerFoldListener() {
        HwFoldScreenManagerEx.registerFoldDisplayMode(mFoldStateListener);
    }

    /**
     * Maintain PAD size when it become landscape and portrait.
     */
    private void registerPadSizeChange() {
        // Added only once the entry animation has ended, so the entry scaling does not trigger
        // size animations.
        mDeviceLayout.addOnLayoutChangeListener(this::onDeviceLayoutChanged);
    }

    /**
     * Maintain phone dialog height when the device list items change.
     */
    private void registerPhoneSizeChange() {
        // Also added after the entry animation; every item change reported by the adapter
        // schedules a height update.
        mAdapter.addOnItemChangeListener(this::scheduleDialogHeightUpdate);
    }

    /**
     * register receiver to monitor home key and keyguard.
     */
    private void registerReceivers() {
        // The flag stops a second attach from registering the receivers again.
        if (isReceiverRegistered) {
            HwLog.info(TAG, "receivers already registered");
            return;
        }

        // The application context is used both here and in unregisterReceivers. Each registration
        // failure is logged and skipped, and the flag is set either way.
        Context context = HiPlayApplication.getContext();
        try {
            IntentFilter sysDialogsFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(sHomeReceiver, sysDialogsFilter);
        } catch (IllegalArgumentException exception) {
            HwLog.warn(TAG, "reg home receiver failed");
        }

        try {
            IntentFilter keyguardFilter = new IntentFilter();
            keyguardFilter.addAction(Intent.ACTION_SCREEN_OFF);
            keyguardFilter.addAction(Intent.ACTION_USER_PRESENT);
            context.registerReceiver(sKeyguardReceiver, keyguardFilter);
        } catch (IllegalArgumentException exception) {
            HwLog.warn(TAG, "reg keyguard receiver failed");
        }

        isReceiverRegistered = true;
    }

    private void removeHandlerMessage(int messageTag) {
        // Removes pending messages of one code only when there are some, so the log line marks
        // real removals.
        if (mHandler != null && mHandler.hasMessages(messageTag, null)) {
            mHandler.removeMessages(messageTag);
            HwLog.info(TAG, " removeHandlerMessage-->remove message is " + messageTag);
        }
    }

    /**
     * disable the item animations of the device list
     */
    private void removeItemAnimator() {
        // Durations are zeroed only when the animator is a SimpleItemAnimator, and change
        // animations are turned off as well.
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            HwLog.info(TAG, "removeItemAnimator");
            animator.setChangeDuration(0);
            animator.setAddDuration(0);
            animator.setMoveDuration(0);
            animator.setRemoveDuration(0);
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Starts a device search unless FloatCameraViewManager already has the device-info listener
     * registered. It clears old timers, empties the list, registers the listener and starts two
     * timers: SHOW_NO_DEVICE after 5 s and SHOW_WAITING after 8 s. Adding a device through
     * addMoreDevice, addTrustDevice, or setTrustDeviceList with a positive index cancels both.
     */
    private void searchDevices() {
        if (FloatCameraViewManager.getIsRegisterDeviceInfoChange()) {
            return;
        }
        removeHandlerMessage(SHOW_NO_DEVICE);
        removeHandlerMessage(SHOW_WAITING);
        HwLog.info(TAG, " start search devices");
        clearDeviceData();
        FloatCameraViewManager.registerDevicesInfoChange();
        mHandler.sendEmptyMessageDelayed(SHOW_NO_DEVICE, SEARCH_TIME);
        mHandler.sendEmptyMessageDelayed(SHOW_WAITING, WAITING_TIME);
    }

    /**
     * Passes the list's maximum height to the layout, using the pad or phone formula to match the
     * inflated layout.
     */
    private void setDialogMaxHeight() {
        if (UiUtil.isPadModeOrFoldingScreenFull()) {
            mDeviceLayout.setDeviceListMaxHeight(getPadDialogMaxHeight());
        } else {
            mDeviceLayout.setDeviceListMaxHeight(getPhoneDialogMaxHeight());
        }
    }

    // toggle progress bar visibility
    private void showProgressbarSmall() {
        if (mProgressbarSmall == null) {
            HwLog.error(TAG, "ShowProgressbarSmall mProgressbarSmall is null");
            return;
        }
        // Each SHOW_WAITING message flips the visibility, so a second message would hide the bar
        // again.
        if (mProgressbarSmall.getVisibility() == VISIBLE) {
            mProgressbarSmall.setVisibility(GONE);
        } else {
            mProgressbarSmall.setVisibility(VISIBLE);
        }
    }

    /**
     * Scales the panel from 0.8 to full size over 500 ms. While it runs, isStartEnterAnimation
     * holds back sensor-driven rotation. When it ends, the size listener for the current mode is
     * registered.
     */
    private void startEnterCameraViewAnimation() {
        if (mDeviceLayout == null) {
            HwLog.warn(TAG, "startEnterWithAnimation error.");
            return;
        }
        isStartEnterAnimation = true;
        AnimatorSet animatorSet = new AnimatorSet();
        PathInterpolator interpolator =
                new PathInterpolator(CONTROL_X, CONTROL_Y, CONTROL_Z, CONTROL_N);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mDeviceLayout, "scaleX",
                CONTROL_F, CONTROL_N);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mDeviceLayout, "scaleY",
                CONTROL_F, CONTROL_N);
        animatorSet.setDuration(500L);
        animatorSet.setInterpolator(interpolator);
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.start();
        HwLog.info(TAG, "startEnterCameraViewAnimation");
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isStartEnterAnimation = false;
                if (UiUtil.isPadModeOrFoldingScreenFull()) {
                    registerPadSizeChange();
                } else {
                    registerPhoneSizeChange();
                }
            }
        });
    }

    private void applyDeviceTop(ValueAnimator animation) {
        mDeviceLayout.setTop((Integer) animation.getAnimatedValue());
    }

    /**
     * Removes the same mFoldStateListener that registerFoldListener added.
     */
    private void unRegisterFoldListener() {
        HwFoldScreenManagerEx.unregisterFoldDisplayMode(mFoldStateListener);
    }

    /**
     * unregister receiver to monitor home key and keyguard.
     */
    private void unregisterReceivers() {
        // Skips when nothing was registered, so a detach without an earlier attach does not try to
        // unregister. Failures are logged, and the flag is cleared either way.
        if (!isReceiverRegistered) {
            HwLog.info(TAG, "receivers not registered");
            return;
        }

        Context context = HiPlayApplication.getContext();
        try {
            context.unregisterReceiver(sHomeReceiver);
        } catch (IllegalArgumentException exception) {
            HwLog.warn(TAG, "un reg home receiver failed");
        }

        try {
            context.unregisterReceiver(sKeyguardReceiver);
        } catch (IllegalArgumentException exception) {
            HwLog.warn(TAG, "un reg keyguard receiver failed");
        }
        isReceiverRegistered = false;
    }

    /**
     * Animates the phone panel height to getDialogHeight; a computed height of zero is ignored. An
     * unchanged target normally returns early, but if the laid-out height is below both the
     * content height and the maximum, the animation runs again to reapply it. The first run starts
     * from the target itself, so it sets the height with no visible motion; later runs animate
     * from the previous target over 300 ms.
     */
    private void updatePhoneDialogHeight() {
        int newDialogHeight = getDialogHeight();
        if (newDialogHeight == 0) {
            return;
        }
        if (mLastDialogHeight == newDialogHeight) {
            int realDialogHeight = getRealDialogHeight();
            int phoneDialogMaxHeight = getPhoneDialogMaxHeight();
            int measuredHeight = mDeviceLayout.getMeasuredHeight();
            // measured height is not right, need adjust
            if (realDialogHeight > measuredHeight && measuredHeight < phoneDialogMaxHeight) {
                HwLog.info(TAG, "updateRVMaxHeight height is not right, "
                        + "need adjust height measuredHeight = " + measuredHeight
                        + " realDialogHeight = " + realDialogHeight
                        + " phoneDialogMaxHeight = " + phoneDialogMaxHeight);
            } else {
                HwLog.debug(TAG, "updateRVMaxHeight height is right mLastDialogHeight = "
                        + mLastDialogHeight
                        + " newDialogHeight = " + newDialogHeight);
                return;
            }
        }

        if (mLastDialogHeight == 0) {
            mLastDialogHeight = newDialogHeight;
        }
        if (mHeightAnimation != null && mHeightAnimation.isRunning()) {
            mHeightAnimation.cancel();
        }
        HwLog.info(TAG, "updateRVMaxHeight mLastDialogHeight = " + mLastDialogHeight
                + " newDialogHeight = " + newDialogHeight
                + " item count = " + mAdapter.getItemCount());
        // The start value is read before mLastDialogHeight is updated; after the next line the
        // field holds the target, which the next call compares against.
        mHeightAnimation = ValueAnimator.ofInt(mLastDialogHeight, newDialogHeight);
        mLastDialogHeight = newDialogHeight;
        mHeightAnimation.setDuration(300L);
        mHeightAnimation.addUpdateListener(this::applyDialogHeight);
        mHeightAnimation.start();
    }

    private void applyDialogHeight(ValueAnimator animation) {
        ViewGroup.LayoutParams layoutParams = mDeviceLayout.getLayoutParams();
        layoutParams.height = (Integer) animation.getAnimatedValue();
        mDeviceLayout.setLayoutParams(layoutParams);
    }

    /**
     * Same as applyDialogHeight, but driven by the rotation animator.
     */
    private void applyDeviceHeight(ValueAnimator animation) {
        ViewGroup.LayoutParams layoutParams = mDeviceLayout.getLayoutParams();
        layoutParams.height = (Integer) animation.getAnimatedValue();
        mDeviceLayout.setLayoutParams(layoutParams);
    }

    /**
     * Phone rotation: the rotation, width, height, x and y all animate together over 300 ms, from
     * their current values to the target angle and the rect from getPhoneLayoutRect. The current
     * rotation is brought into 0 to 359 first and any running set is cancelled.
     * isInRotateAnimation is set for the set's duration to block size updates from item changes.
     */
    private void doRotationAnimator(int degree, Rect layoutRect) {
        mDeviceLayout.setRotation((((int) mDeviceLayout.getRotation()) + 360) % 360);
        int rotationDegree = getRotationDegree(degree);
        if (mRotationAnimatorSet != null && mRotationAnimatorSet.isRunning()) {
            mRotationAnimatorSet.cancel();
        }
        mRotationAnimatorSet = new AnimatorSet();

        // rotate animation
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(mDeviceLayout, "rotation",
                mDeviceLayout.getRotation(), rotationDegree);
        rotateAnimator.setDuration(300L);

        // width animation
        ValueAnimator widthAnimator = ValueAnimator.ofInt(mDeviceLayout.getWidth(),
                layoutRect.width());
        widthAnimator.setDuration(300L);
        widthAnimator.addUpdateListener(this::applyDeviceWidth);

        // height animation
        ValueAnimator heightAnimator = ValueAnimator.ofInt(mDeviceLayout.getHeight(),
                layoutRect.height());
        heightAnimator.setDuration(300L);
        heightAnimator.addUpdateListener(this::applyDeviceHeight);

        // X animation
        ValueAnimator xAnimator = ValueAnimator.ofInt((int) mDeviceLayout.getX(), layoutRect.left);
        xAnimator.setDuration(300L);
        xAnimator.addUpdateListener(this::applyDeviceX);

        // Y animation
        ValueAnimator yAnimator = ValueAnimator.ofInt((int) mDeviceLayout.getY(), layoutRect.top);
        yAnimator.setDuration(300L);
        yAnimator.addUpdateListener(this::applyDeviceY);

        mRotationAnimatorSet.playTogether(rotateAnimator, widthAnimator, heightAnimator,
                xAnimator, yAnimator);
        mRotationAnimatorSet.start();

        mRotationAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
                isInRotateAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isInRotateAnimation = false;
            }
        });
    }

    private void applyDeviceX(ValueAnimator animation) {
        mDeviceLayout.setX((Integer) animation.getAnimatedValue());
    }

    private void applyDeviceY(ValueAnimator animation) {
        mDeviceLayout.setY((Integer) animation.getAnimatedValue());
    }

    /**
     * Item changes during a rotation are ignored; otherwise the height update runs 300 ms later
     * through the view's message queue.
     */
    private void scheduleDialogHeightUpdate() {
        if (isInRotateAnimation) {
            HwLog.info(TAG, "updateRVMaxHeight item is in rotate");
            return;
        }
        postDelayed(this::updatePhoneDialogHeight, 300L);
    }

    /**
     * add more device to camera dialog.
     *
     * @param cameraDeviceItem camera device bean.
     * @return true if added successful.
     */
    public boolean addMoreDevice(CameraDeviceItem cameraDeviceItem) {
        // A device that the adapter accepts cancels both search timers, so neither the progress
        // bar nor the no-device dialog appears.
        if (mAdapter != null && mAdapter.addMoreData(cameraDeviceItem)) {
            HwLog.info(TAG, " add more device" + cameraDeviceItem);
            removeHandlerMessage(SHOW_NO_DEVICE);
            removeHandlerMessage(SHOW_WAITING);
            return true;
        }
        return false;
    }

    /**
     * add trust device to camera dialog.
     *
     * @param cameraDeviceItem camera device bean.
     */
    public void addTrustDevice(CameraDeviceItem cameraDeviceItem) {
        if (mAdapter != null && mAdapter.addTrustData(cameraDeviceItem)) {
            HwLog.info(TAG, " add my device");
            removeHandlerMessage(SHOW_NO_DEVICE);
            removeHandlerMessage(SHOW_WAITING);
        }
    }

    /**
     * Consumes only the key-up of HOME or BACK, dismissing the panel if it is showing. Every other
     * event, including each key-down, returns false without calling super, so no key event reaches
     * the child views.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event == null) {
            HwLog.warn(TAG, "dispatchKeyEvent event is null");
            return false;
        }
        HwLog.debug(TAG, "dispatch code:", event.getKeyCode(), "action:", event.getAction());
        if (event.isCanceled()) {
            HwLog.debug(TAG, "key event canceled: ", event.getKeyCode());
            return false;
        }

        boolean isActionDown = event.getAction() == KeyEvent.ACTION_DOWN;
        int keyCode = event.getKeyCode();
        if ((keyCode != KeyEvent.KEYCODE_HOME && keyCode != KeyEvent.KEYCODE_BACK)
                || isActionDown) {
            HwLog.info(TAG, "stop dispatch to child");
            return false;
        }

        HwLog.info(TAG, "dispatchKeyEvent--->dismiss view");
        if (FloatCameraViewManager.isShowing()) {
            FloatCameraViewManager.dismissInUiThread();
        }
        return true;
    }

    /**
     * get device item index in list.
     *
     * @param cameraDeviceItem camera device bean.
     * @return item index.
     */
    public int getDeviceIndex(CameraDeviceItem cameraDeviceItem) {
        // Index lookup is delegated to the adapter.
        return mAdapter.getDeviceIndex(cameraDeviceItem);
    }

    /**
     * True only while the panel is attached and visible; it stays INVISIBLE until initCameraDialog
     * has run.
     */
    public boolean isDialogListAvailable() {
        return mDeviceLayout != null && mDeviceLayout.isAttachedToWindow()
                && mDeviceLayout.getVisibility() == VISIBLE;
    }

    /**
     * Receivers, the fold listener and the sensor are registered here and released in
     * onDetachedFromWindow.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        HwLog.info(TAG, "onAttachedToWindow");
        registerReceivers();
        registerFoldListener();
        registerSensorCallback();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        HwLog.info(TAG, " onDetachedFromWindow");
        // Pending search timers are removed so they cannot fire after detaching.
        removeHandlerMessage(SHOW_NO_DEVICE);
        removeHandlerMessage(SHOW_WAITING);
        unregisterReceivers();
        unRegisterFoldListener();
        unRegisterSensorCallback();
    }

    /**
     * Turns accelerometer readings into an orientation code. The readings are negated and used
     * only when some axis exceeds 9 m/s², so that most of gravity lies in one direction. They are
     * ignored when the device is close to flat. The tilt angle is atan2 in degrees, subtracted
     * from 90; for example, x = 9.8 and y = 0 after negation give an atan2 of 0, a rotation of 90,
     * and orientation 1.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = -event.values[DATA_X];
        float y = -event.values[DATA_Y];
        float z = -event.values[DATA_Z];
        float magnitude = x * x + y * y;
        if (Math.abs(x) > 9.0f || Math.abs(y) > 9.0f
                || Math.abs(z) > 9.0f) {
            // Flat test: for x = 3 and y = 4 the sum of squares is 25, so the reading is skipped
            // when z squared exceeds 100, that is when |z| is above 10.
            if (z * z > MAGNITUDE_TYPE * magnitude) {
                return;
            }
            int adjustedRotation = 90 - Math.round(
                    ONE_EIGHTY_OVER_PI * (float) Math.atan2((double) (-y), (double) x));
            int orientation = getOrientationByDegree(adjustedRotation);
            // mOrientation stays 0 until determineDialogDisplayPosition runs, so until then every
            // qualifying reading passes this check.
            if (mOrientation != orientation) {
                updateRotationAngle(orientation);
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * init sensor.
     */
    public void registerSensorCallback() {
        // No sensor is used when isCallBySuperTerminal is true; landscape is then read from the
        // configuration instead.
        if (KitCameraConnectUtil.isCallBySuperTerminal()) {
            return;
        }
        Object service = HiPlayApplication.getContext().getSystemService(Context.SENSOR_SERVICE);
        if (service instanceof SensorManager) {
            mSensorManager = (SensorManager) service;
        }
        if (mSensorManager == null) {
            HwLog.error(TAG, "initSensorCallback deveice not support SensorManager");
            return;
        } else {
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        // The view itself is the listener, at the SENSOR_DELAY_UI rate, and the sensor is kept so
        // unRegisterSensorCallback can pass it back.
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * remove more device to camera dialog.
     *
     * @param cameraDeviceItem camera device bean.
     * @return true if removed successful.
     */
    public boolean removeMoreDevice(CameraDeviceItem cameraDeviceItem) {
        // Removing an untrusted device cancels only SHOW_WAITING; the SHOW_NO_DEVICE timer keeps
        // running.
        if (mAdapter != null && mAdapter.removeUnTrustData(cameraDeviceItem)) {
            removeHandlerMessage(SHOW_WAITING);
            return true;
        }
        return false;
    }

    /**
     * remove trust device to camera dialog.
     *
     * @param cameraDeviceItem camera device bean.
     */
    public void removeTrustDevice(CameraDeviceItem cameraDeviceItem) {
        // Logs and delegates to the adapter; no search timer is touched.
        HwLog.info(TAG, " remove my device");
        if (mAdapter != null) {
            mAdapter.removeTrustData(cameraDeviceItem);
        }
    }

    /**
     * set device click listener.
     *
     * @param cameraClickListener click listener.
     */
    public void setOnDeviceClickListener(FloatCameraAdapter.OnCameraClickListener cameraClickListener) {
        if (mAdapter != null) {
            mAdapter.setOnDeviceClickListener(cameraClickListener);
        }
    }

    /**
     * set continue device list.
     *
     * @param devices list containing cameraDeviceItems.
     * @param payloadIndex when greater than zero, the pending search messages are removed
     */
    public void setTrustDeviceList(List<CameraDeviceItem> devices, int payloadIndex) {
        if (mAdapter != null) {
            HwLog.info(TAG, "setTrustDeviceList: " + devices.size());
            mAdapter.setTrustData(devices);
            // A positive payloadIndex cancels both search timers; zero or below leaves them
            // running.
            if (payloadIndex > 0) {
                removeHandlerMessage(SHOW_NO_DEVICE);
                removeHandlerMessage(SHOW_WAITING);
            }
        }
    }

    /**
     * Exit counterpart of the entry animation: fades out and shrinks to 0.8 over 300 ms with the
     * same curve. The caller's listener is the only completion hook, and with a null listener no
     * animation runs.
     */
    public void startExitCameraViewAnimation(AnimatorListenerAdapter listener) {
        if (mDeviceLayout == null || listener == null) {
            HwLog.warn(TAG, "startExitWithAnimation error.");
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        PathInterpolator interpolator =
                new PathInterpolator(CONTROL_X, CONTROL_Y, CONTROL_Z, CONTROL_N);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mDeviceLayout, "alpha",
                CONTROL_N, 0);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mDeviceLayout, "scaleX",
                CONTROL_N, CONTROL_F);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mDeviceLayout, "scaleY",
                CONTROL_N, CONTROL_F);
        animatorSet.setDuration(300L);
        animatorSet.setInterpolator(interpolator);
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        animatorSet.addListener(listener);
        animatorSet.start();
    }

    /**
     * to get orientation degree
     *
     * @param degree orientation degrees
     * @return orientation (1: 45-135, 2: 135-225, 3: 225-315, 4: otherwise)
     */
    private int getOrientationByDegree(int degree) {
        // Wraps the degree into 0 to 359, so -87 becomes 273 and 450 becomes 90, then picks a code
        // by range. Above 45 up to 135 gives 1, up to 225 gives 2, up to 315 gives 3, and the rest
        // gives 4. So exactly 45 gives 4 and exactly 135 gives 1.
        int switchDegree = degree;
        while (switchDegree >= 360) {
            switchDegree -= 360;
        }
        while (switchDegree < 0) {
            switchDegree += 360;
        }

        int orientation;
        if (switchDegree > 45 && switchDegree <= 135) {
            orientation = 1;
        } else if (switchDegree > 135 && switchDegree <= 225) {
            orientation = 2;
        } else if (switchDegree > 225 && switchDegree <= 315) {
            orientation = 3;
        } else {
            orientation = 4;
        }
        return orientation;
    }

    /**
     * Ignored while the entry animation runs. Otherwise it hides any tips window and applies the
     * new orientation; the first call to get this far only clears isFirstAddMode.
     */
    private void updateRotationAngle(int orientation) {
        if (isStartEnterAnimation) {
            HwLog.info(TAG, "updateRotationAngle doing startEnterAnimation");
            return;
        }
        int curFormatDegree = getFormatDegreeByOrientation(orientation);
        HwLog.debug(TAG, "updateRotationAngle:", mOrientation,
                "orientation:", orientation, "curFormatDegree:", curFormatDegree);
        dismissTipsWindow();
        if (isFirstAddMode) {
            isFirstAddMode = false;
        } else {
            determineDialogDisplayPosition(orientation, curFormatDegree);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Uses the sensor kept from registration; if registration returned early, mSensorManager may
     * still be null and nothing happens.
     */
    public void unRegisterSensorCallback() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this, mSensor);
        }
    }

    /**
     * update the network id of the camera device.
     *
     * @param lastNetworkId old network id
     * @param networkId new network id
     * @return true when the network id is updated, false when no changes
     */
    public boolean updateNetworkId(String lastNetworkId, String networkId) {
        // Returns false while there is no adapter.
        if (mAdapter != null) {
            return mAdapter.updateNetworkId(lastNetworkId, networkId);
        }
        return false;
    }

    /**
     * update device state based on device id
     *
     * @param deviceItem updateDeviceItem
     * @param currentContinuityState continuityState
     */
    public void updateStateByDeviceId(CameraDeviceItem deviceItem,
                                      CameraState currentContinuityState) {
        // Runs on the main looper. The trusted list is updated first, and only if it reports no
        // update is the other list updated by device id with the given state. Then, when
        // isCallBySuperTerminal is false or the manager asks for the dialog to be cancelled, a
        // device in a connected state with a non-null id closes the panel.
        HwLog.info(TAG, " update device continuityState");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    boolean isNeedUpdate = mAdapter.updateMyDeviceStateByDeviceId(deviceItem);
                    if (!isNeedUpdate) {
                        mAdapter.updateMoreDeviceStateByDeviceId(deviceItem.getDeviceId(), currentContinuityState);
                    }
                }

                // In the super terminal scenario, the dialog is only dismissed when it needs to be cancelled.
                if (!KitCameraConnectUtil.isCallBySuperTerminal()
                        || FloatCameraViewManager.getIsNeedCancelDialog()) {
                    if (CameraState.CONNECTED_STATES.contains(deviceItem.getConnectState())
                            && deviceItem.getDeviceId() != null) {
                        HwLog.debug(TAG, "updateStateByDeviceId dismissInUiThread");
                        if (FloatCameraViewManager.isShowing()) {
                            FloatCameraViewManager.dismissInUiThread();
                        }
                    }
                }
            }
        });
    }
}
